package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an AlertDialog with one or two buttons, always on the main thread.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Activity activity, String title, String message,
                            String positiveLabel, DialogInterface.OnClickListener positive,
                            boolean cancelable) {
        show(activity, title, message, positiveLabel, positive, null, null, cancelable);
    }

    public static void show(Activity activity, String title, String message,
                            String positiveLabel, DialogInterface.OnClickListener positive,
                            String negativeLabel, DialogInterface.OnClickListener negative,
                            boolean cancelable) {
        Runnable showDialog = () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveLabel, positive)
                    .setCancelable(cancelable);
            if (negativeLabel != null) {
                builder.setNegativeButton(negativeLabel, negative);
            }
            builder.show();
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialog.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showDialog);
        }
    }
}
