package com.sollador.noffs2.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Plain message dialogs.
 */
public class BasicDialog {

    /**
     * Shows a dialog with the title, the message and an OK button that closes it.
     */
    public static void showOkDialog(Activity activity, String title, String message) {
        // A null listener still closes the dialog when OK is pressed.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
