package com.melmevo.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Alerts {

    /**
     * Shows the message with one button, labelled ok, that closes the dialog, and returns the dialog.
     */
    public static AlertDialog alertWithOk(Context context, String message, String ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // A null listener still lets the button close the dialog.
        builder.setPositiveButton(ok, null);
        return builder.show();
    }
}
