/*
 * Wraps one ProgressDialog built in the constructor; show and dismiss pass straight through, and
 * cancelable decides whether back can cancel it.
 */
package com.melmevo.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A small progress dialog with a message.
 */
public class BusyDialog {

    private ProgressDialog dialog;

    public BusyDialog(Context context, String message, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
