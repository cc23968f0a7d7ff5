/*
 * Works out which exercise video names from the database still need downloading by comparing them
 * with the files already in the cache's Videos folder.
 */
package com.sollador.noffs2.sync;

import android.content.Context;

import com.sollador.noffs2.finder.ExerciseFinder;
import com.sollador.noffs2.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class VideoFileFinder {

    public static final String VIDEO_FOLDER = "Videos";

    private final String externalCacheDirPath;
    private final Context context;

    public VideoFileFinder(Context context, String externalCacheDirPath) {
        this.externalCacheDirPath = externalCacheDirPath;
        this.context = context;
    }

    public List<String> findFilesToDownload(DatabaseHelper dbHelper) {
        List<String> filesToDownload = new ArrayList<>();

        // Get all the exercise videos from db
        ExerciseFinder exFinder = new ExerciseFinder(context, dbHelper);
        Collection<String> videoNames = exFinder.getExerciseVideoFileNames().values();

        File video_directory = new File(externalCacheDirPath + File.separator + VIDEO_FOLDER);

        List<String> filesInCache;
        // list() returns null when the folder does not exist yet; that case is treated as an empty
        // cache, so every name gets downloaded.
        String[] cachedFileNames = video_directory.list();
        if (cachedFileNames == null) {
            filesInCache = new ArrayList<>();
        } else {
            filesInCache = Arrays.asList(cachedFileNames);
        }

        // Get all the exercise videos that are not currently on disk and store their names in an arraylist for downloading
        boolean needsDownload;

        for (String s : videoNames) {
            // Newlines are stripped to match the names DownloadWork saves, and names that are
            // empty after stripping are skipped.
            s = s.replace("\n", "");
            if (!s.isEmpty()) {
                // A cached file of zero length, such as one left by a failed download, is fetched
                // again, and a name absent from the cache is always fetched.
                needsDownload = filesInCache.contains(s)
                        ? new File(externalCacheDirPath + File.separator + VIDEO_FOLDER + File.separator + s).length() == 0
                        : true;

                if (needsDownload == true) {
                    filesToDownload.add(s);
                }


            }
        }

        return filesToDownload;
    }

}
