/*
 * Runs the video download off the UI thread behind a non-cancelable horizontal progress dialog,
 * then reports any failures. The dialog is built in the constructor with its maximum set to the
 * number of files. It is shown before the background step, advanced by VideoDownloader while that
 * step blocks, and dismissed afterwards. If the static failure count is above zero, an alert shows
 * it.
 */
package com.sollador.noffs2.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sollador.noffs2.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloaderTask extends AsyncTask<String, String, String> {

    private final Activity activity;
    private ProgressDialog progressDialog;

    private List<String> filesToDownload = new ArrayList<>();

    public VideoDownloaderTask(Activity activity, List<String> dataToDownload) {
        this.activity = activity;
        filesToDownload = dataToDownload;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        // Progress counts completed files, so the maximum is the file count; with 8 files, 3
        // finished shows as 3 of 8.
        progressDialog.setMax(dataToDownload.size());
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        new VideoDownloader(progressDialog, FileHelper.getCacheFolder(activity).getAbsolutePath()).downloadVideos(filesToDownload);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();

        // The count was reset when this run's VideoDownloader was constructed, so it reflects
        // failures from this run.
        if (VideoDownloader.getFailedCount() > 0) {
            createFailedDownloadDialog().show();
        }

        super.onPostExecute(result);
    }

    private Dialog createFailedDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Video download failed. Unable to download " + VideoDownloader.getFailedCount() + " videos.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

}
