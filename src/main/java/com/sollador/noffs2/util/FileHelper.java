package com.sollador.noffs2.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the downloaded exercise videos are kept, and whether there is room for them.
 */
public class FileHelper {

    // The free space a video download needs (the "100MB" the sync message names).
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * The app's cache folder on external storage, or its internal cache folder when there is no
     * external storage.
     */
    public static File getCacheFolder(Context context) {
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache is the fallback.
        File cacheFolder = context.getExternalCacheDir();
        return cacheFolder != null ? cacheFolder : context.getCacheDir();
    }

    /**
     * True when the storage that holds the cache folder (external storage when it is mounted,
     * else the internal data storage) has at least 100MB free.
     */
    public static boolean hasEnoughMemory() {
        File storage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(storage.getPath());
        // The cast to long comes before the multiply so the product cannot overflow int. For
        // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which is past the int
        // limit. The minimum is 104,857,600 bytes.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= MIN_FREE_BYTES;
    }
}
