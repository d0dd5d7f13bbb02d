/*
 * Static helpers that build and show AlertDialogs with a title, a message and OK, optionally with
 * Cancel; showAlertErrorDialog and DialogUtils.showAlertDialog both go through showAlertOkDialog.
 */
package com.valdavio.replicapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs shown on the caller's (UI) thread. A null listener just dismisses.
 */
public final class AlertManager {

    private AlertManager() {
    }

    /**
     * OK runs onOk; Cancel dismisses.
     */
    public static void showAlertOkCancelDialog(Context ctx, String message, String title,
                                               DialogInterface.OnClickListener onOk) {
        // The dialog stays cancellable, so the back key closes it without running onOk.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * An error with a single OK that dismisses it.
     */
    public static void showAlertErrorDialog(Context ctx, String message, String title) {
        showAlertOkDialog(ctx, message, title, null);
    }

    /**
     * A single OK that runs onOk.
     */
    public static void showAlertOkDialog(Context ctx, String message, String title,
                                         DialogInterface.OnClickListener onOk) {
        // Like showAlertOkCancelDialog without the Cancel button; onOk may be null.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
