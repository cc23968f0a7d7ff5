package com.sollador.noffs2.util;

import android.graphics.Bitmap;

/**
 * Image effects for the exercise pages.
 */
public class ImageEffectHelper {

    /**
     * Pixels on each side that the blur averages over.
     */
    private static final int RADIUS = 6;

    /**
     * Returns a blurred copy of the image (a box blur, across and then down); the image itself is
     * left as it is.
     */
    public static Bitmap blurImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The whole image is held as one int per pixel, in rows of width.
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] across = new int[pixels.length];
        // First pass: one row at a time, starting at y * width, with neighbours 1 apart.
        for (int y = 0; y < height; y++) {
            boxBlur(pixels, across, y * width, 1, width);
        }

        int[] blurred = new int[pixels.length];
        // Second pass: the columns of the row-blurred result, starting at x, with neighbours width
        // apart.
        for (int x = 0; x < width; x++) {
            boxBlur(across, blurred, x, width, height);
        }

        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        copy.setPixels(blurred, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Averages each of count pixels, start + i * step, with its neighbours within RADIUS on the
     * same line, channel by channel.
     */
    private static void boxBlur(int[] in, int[] out, int start, int step, int count) {
        for (int i = 0; i < count; i++) {
            // The window is cut at the edges, so edge pixels average fewer neighbours. Pixel 0
            // averages 7 pixels (0 to 6), while a middle pixel averages 13.
            int from = Math.max(0, i - RADIUS);
            int to = Math.min(count - 1, i + RADIUS);
            int a = 0, r = 0, g = 0, b = 0;

            for (int j = from; j <= to; j++) {
                int pixel = in[start + j * step];
                // The unsigned shift keeps alpha from sign-extending, so an alpha of 255 adds 255
                // rather than -1.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }

            // n is never 0 because from <= i <= to. The largest sum is 13 * 255, well inside int.
            int n = to - from + 1;
            // Integer division drops the remainder: a channel sum of 100 over 13 pixels gives 7.
            out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
        }
    }
}
