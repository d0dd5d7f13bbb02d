/*
 * Static helpers for dialogs: an update prompt, an alert that finishes its activity on OK, and a
 * plain alert handed to AlertManager.
 */
package com.valdavio.replicapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valdavio.replicapp.R;

/**
 * Alert dialogs shown on the caller's (UI) thread.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks to update the app. "Update" and, when not forced, "later" both go to the listener,
     * which tells them apart by which. The dialog can't be cancelled: only the listener goes on.
     * A non-empty extra is added below the message.
     */
    public static void showAskUpdateDialog(Context ctx, String message, String title, boolean forced,
                                           DialogInterface.OnClickListener listener, String extra) {
        // Example: message "New version" with extra "Fixes" shows "New version", a blank line,
        // then "Fixes"; a null or empty extra shows the message alone.
        String text = (extra == null || extra.length() == 0) ? message : message + "\n\n" + extra;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_update_button, listener);
        // A forced update has no negative button, and with cancelling off, update is the only way
        // out of the dialog.
        if (!forced) {
            builder.setNegativeButton(R.string.dialog_later_button, listener);
        }
        builder.show();
    }

    /**
     * A dialog with a single OK that closes the app (finishes the activity it was shown on).
     */
    public static void showAlertDialogExitApp(final Context ctx, String message, String title) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With a context that is not an Activity, the dialog just closes and
                        // nothing is finished.
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .show();
    }

    /**
     * A dialog with a single OK that dismisses it.
     */
    public static void showAlertDialog(Context ctx, String message, String title) {
        // Unlike the two dialogs above, this one can be cancelled.
        AlertManager.showAlertOkDialog(ctx, message, title, null);
    }
}
