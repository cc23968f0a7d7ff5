package com.sollador.noffs2.finder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollador.noffs2.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the assets.
 */
public class ImageFinder {

    /**
     * @param path the path under the assets folder, e.g. "exercises/images/ex01_1.png"
     * @return the decoded image, or null when the asset is missing or cannot be read
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        InputStream input = null;

        try {
            input = context.getAssets().open(path);
            // decodeStream returns null, without throwing, for data it cannot decode, so callers
            // get null for that case too.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w("ImageFinder", "No image asset " + path);
            return null;
        } finally {
            // input stays null when open throws, so only a stream that was opened is closed. The
            // finally runs after decoding, so the bitmap is read in full first.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.w("ImageFinder", "Could not close " + path);
                }
            }
        }
    }
}
