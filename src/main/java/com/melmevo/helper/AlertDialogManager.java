package com.melmevo.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.melmevo.R;

public class AlertDialogManager {

    /**
     * Shows a dialog with the title, the message and an OK button that closes it. status is kept
     * for the callers' signature; it does not change the dialog.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        // The dialog closes on OK and nothing runs after it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener is enough, since a tapped AlertDialog button closes the dialog on its
        // own.
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }
}
