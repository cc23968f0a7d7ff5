/*
 * Checks for exercise videos missing from the cache and, if there are any, offers to download
 * them. startSync runs VideoFinderTask, which builds a DatabaseHelper on the UI thread before
 * execution. The task then collects the missing file names on a background thread into the shared
 * filesToDownload list. Back on the UI thread it either reports low storage or shows the confirm
 * dialog. Confirming starts VideoDownloaderTask with those names, and cancelling does nothing.
 */
package com.sollador.noffs2.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sollador.noffs2.R;
import com.sollador.noffs2.dialog.BasicDialog;
import com.sollador.noffs2.util.DatabaseHelper;
import com.sollador.noffs2.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncHelper {

    private final Activity activity;
    /**
     * Filled by VideoFinderTask's background step and read in its onPostExecute, which AsyncTask
     * runs only after that step has finished.
     */
    private List<String> filesToDownload = new ArrayList<>();

    public SyncHelper(Activity activity) {
        this.activity = activity;
    }

    public void startSync() {
        new VideoFinderTask(activity).execute();
    }

    private class VideoFinderTask extends AsyncTask<String, String, String> {
        private final Activity activity;
        private DatabaseHelper dbHelper;

        public VideoFinderTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute so the helper exists before doInBackground passes it to the
            // finder.
            dbHelper = new DatabaseHelper(activity, activity.getString(R.string.fitness_database));

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            List<String> filesToDownloadTemp
                    = new VideoFileFinder(activity, FileHelper.getCacheFolder(activity).getAbsolutePath()).findFilesToDownload(dbHelper);

            filesToDownload.addAll(filesToDownloadTemp);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // No dialog appears when every video is already cached; otherwise free space is
            // checked before the download is offered.
            if (!filesToDownload.isEmpty()) {
                if (!FileHelper.hasEnoughMemory()) {
                    BasicDialog.showOkDialog(activity, "Not enough storage",
                            "Your device does not have enough free space to download data. You need at least 100MB free.");
                } else {
                    makeVideoDownloadDialog(activity, filesToDownload).show();
                }
            }

            super.onPostExecute(result);
        }
    }

    public AlertDialog makeVideoDownloadDialog(final Activity activity, final List<String> filesToDownload) {
        AlertDialog downloadDialog;

        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi state only changes the message text, not whether the download may start.
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new VideoDownloaderTask(activity, filesToDownload).execute();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do Nothing
            }
        });

        downloadDialog = dialogBuilder.create();

        downloadDialog.setTitle("Video Download");

        // For example, three files with Wi-Fi off give the count line followed by the Wi-Fi
        // recommendation; with Wi-Fi connected the recommendation is left off.
        downloadDialog.setMessage("There are " + filesToDownload.size() + " video files to download.\nWould you like to download them now?" + (!mWifi.isConnected() ? "\n\nIt is recommended that you connect to a Wi-Fi network." : ""));

        return downloadDialog;
    }
}
