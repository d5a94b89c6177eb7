package com.melmevo.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Alerts {

    /**
     * Shows the message with one button, labelled ok, that closes the dialog.
     */
    public static void alertWithOk(Context context, String message, String ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(ok, null);
        builder.show();
    }
}
