/*
 * Keeps at most one indeterminate progress dialog per instance. show builds it on the activity's
 * UI thread only when none is up, and hide posts a dismiss to the main looper. The dialog field is
 * read and written only inside those main-thread blocks, so the two never race on it. The user
 * cannot cancel the dialog, so only hide removes it.
 */
package com.pridalio.android.gamebase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal progress indicator over the activity while a request runs. show(null) does nothing, and
 * hide() is safe when nothing is shown.
 */
public final class LoadingUi {

    private Dialog dialog;

    public void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                return;
            }
            Dialog loading = new Dialog(activity);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loading.setCancelable(false);
            loading.setContentView(new ProgressBar(activity));
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loading.show();
            dialog = loading;
        });
    }

    public void hide() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}
