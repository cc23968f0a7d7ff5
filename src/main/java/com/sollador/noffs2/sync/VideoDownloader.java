/*
 * Downloads a list of video files into the Videos folder under a cache directory, using a pool of
 * five threads and blocking the caller until every download ends. Each file is a DownloadWork task
 * that creates the target file, fetches it over HTTP and writes it out. Failures are logged and
 * counted in a static counter. While it waits, the method sets the progress dialog to the number
 * of finished tasks every half second.
 */
package com.sollador.noffs2.sync;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoDownloader {
    private final String externalCacheDirPath;
    private ProgressDialog progressDialog;

    /**
     * Static, so it is shared by all instances; each constructor resets it, so it counts failures
     * since the last downloader was made.
     */
    private static int failedDownloadCount = 0;

    public VideoDownloader(ProgressDialog progressDialog, String externalCacheDirPath) {
        this.externalCacheDirPath = externalCacheDirPath;
        this.progressDialog = progressDialog;

        failedDownloadCount = 0;
    }

    private static class DownloadWork implements Runnable {
        private final String path;
        private String fileName;

        private DownloadWork(String path, String fileName) {
            this.path = path;
            this.fileName = fileName;
        }

        private static void downloadFile(String fileUrl, File destination) {
            try {
                URL u = new URL(fileUrl);
                URLConnection c = u.openConnection();
                int contentLength = c.getContentLength();

                // The whole file is read into one buffer sized from the reported content length
                // before anything is written. Any exception here, including one caused by an
                // unknown length, is caught below and counted as a failure.
                byte[] buffer = new byte[contentLength];
                try (DataInputStream inStream = new DataInputStream(u.openStream())) {
                    inStream.readFully(buffer);
                }

                try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(destination))) {
                    fos.write(buffer);
                    fos.flush();
                }
            } catch (Throwable t){
                Log.e("", "", t);
                addFailedCount();
            }
        }

        @Override
        public void run() {
            fileName = fileName.replace("\n", "");

            File videoFile = new File(path + "/" + fileName);
            try {
                // The empty file is created before downloading, so a failed download can leave a
                // zero-length file, which VideoFileFinder treats as still needing a download.
                videoFile.createNewFile();
                Log.i("Download", fileName);
                // The base URL comes from the videoServer system property when it is set, and
                // spaces in the name are encoded as %20.
                downloadFile(System.getProperty("videoServer", "http://videos.example/assets/") + fileName.replace(" ", "%20"), videoFile);
            } catch (IOException e) {
                Log.e("", "", e);
                addFailedCount();
            }
        }
    }

    private static synchronized void addFailedCount() {
        ++failedDownloadCount;
    }

    public static int getFailedCount() {
        return failedDownloadCount;
    }

    public void downloadVideos(List<String> filesToDownload) {
        File video_directory = new File(externalCacheDirPath + File.separator + VideoFileFinder.VIDEO_FOLDER + File.separator);

        if (!video_directory.exists()) {
            video_directory.setReadable(true, false);
            video_directory.mkdir();
        }

        // ArrayBlockingQueue needs a capacity of at least one, so an empty list skips the pool
        // entirely.
        if (filesToDownload.size() > 0) {
            // The capacity equals the file count, so no submission is rejected: with 12 files, 5
            // start on the pool threads and 7 wait in the queue.
            BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(filesToDownload.size());

            ThreadPoolExecutor threadpool = new ThreadPoolExecutor(5, 5, 6, TimeUnit.SECONDS,
                    queue);

            for (String fileName : filesToDownload) {
                threadpool.execute(new DownloadWork(video_directory.getAbsolutePath() + "/", fileName));
            }
            // Runs the queued downloads, then lets the threads end; terminated means all are done.
            threadpool.shutdown();

            while (!threadpool.isTerminated()) {
                try {
                    progressDialog.setProgress((int) threadpool.getCompletedTaskCount());
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("", "", e);
                }
            }
        }
    }
}
