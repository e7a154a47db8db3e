/*
 * Runs in two steps. launch opens the URL with ACTION_VIEW through startActivityForResult and
 * keeps the listener and the request code. The host activity must then pass its own
 * onActivityResult calls on to this class, which calls the listener once for the matching code.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;

/**
 * Opens the store page for an update and tells the listener once the user comes back.
 */
final class UpdateLauncher {
    private static final String TAG = "UpdateLauncher";

    interface UpdateListener {
        void onUpdateFinished();
    }

    private UpdateListener listener;
    private int requestCode;

    /**
     * With an empty URL or no app to open it, the listener is called at once.
     */
    void launch(Activity activity, String url, UpdateListener listener, int requestCode) {
        Logger.d(TAG, "launch(" + url + ")");
        // Both the empty-URL path and the failure path call the listener before returning, so the
        // caller always gets its callback.
        if (StringUtil.isEmpty(url)) {
            Logger.w(TAG, "Update URL is empty.");
            listener.onUpdateFinished();
            return;
        }

        // Stored before the activity starts, so that a later result can find them.
        this.listener = listener;
        this.requestCode = requestCode;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
        } catch (Exception e) {
            Logger.w(TAG, "Cannot open the update URL : " + e.getMessage());
            // Cleared so that a stray result with the same code cannot call the listener a second
            // time.
            this.listener = null;
            listener.onUpdateFinished();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results arriving after the listener has already
        // run, are ignored. resultCode and data are never read, so backing out of the store also
        // counts as finished.
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        UpdateListener finished = listener;
        // Cleared before the call, so a repeated or reentrant result does nothing.
        listener = null;
        finished.onUpdateFinished();
    }
}
