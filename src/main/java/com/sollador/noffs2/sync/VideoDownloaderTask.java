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
    private ProgressDialog inProgressdialog;

    private List<String> filesToDownload = new ArrayList<>();

    public VideoDownloaderTask(Activity activity, List<String> dataToDownload) {
        this.activity = activity;
        filesToDownload = dataToDownload;

        inProgressdialog = new ProgressDialog(activity);
        inProgressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        inProgressdialog.setMessage("Loading. Please wait...");
        inProgressdialog.setCancelable(false);
        inProgressdialog.setIndeterminate(false);
        inProgressdialog.setMax(dataToDownload.size());
    }

    @Override
    protected void onPreExecute() {
        inProgressdialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        new VideoDownloader(inProgressdialog, FileHelper.getCacheFolder(activity).getAbsolutePath()).downloadVideos(filesToDownload);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        inProgressdialog.dismiss();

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
