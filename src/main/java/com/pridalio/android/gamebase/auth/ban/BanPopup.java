package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.constants.GamebaseConstants;

import java.text.DateFormat;
import java.util.Date;

/**
 * Tells a banned user why and until when. "Close" closes it; "Customer service" (when the ban
 * has a CS page) opens that page, and the return from it closes the popup. The listener is told
 * once, when it closes.
 */
public final class BanPopup {

    private static final String TAG = "BanPopup";
    private static final int REQUEST_CODE = 38293;

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener;

    public void show(final Activity activity, final BanInfo banInfo, final OnCloseListener listener) {
        Logger.d(TAG, "show(" + banInfo + ")");
        closeListener = listener;
        if (activity == null) {
            onClosed();
            return;
        }
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("Banned")
                    .setMessage(toMessage(banInfo))
                    .setCancelable(false)
                    .setPositiveButton("Close", (dialog, which) -> onClosed());
            if (!StringUtil.isEmpty(banInfo.csUrl)) {
                builder.setNegativeButton("Customer service", (dialog, which) ->
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(banInfo.csUrl)), REQUEST_CODE));
            }
            builder.show();
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            onClosed();
        }
    }

    private void onClosed() {
        OnCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    private static String toMessage(BanInfo banInfo) {
        DateFormat format = DateFormat.getDateTimeInstance();
        StringBuilder message = new StringBuilder();
        if (!StringUtil.isEmpty(banInfo.message)) {
            message.append(banInfo.message).append("\n\n");
        }
        message.append("User ID: ").append(banInfo.userId).append("\nPeriod: ");
        if (GamebaseConstants.PERMANENT.equals(banInfo.banType)) {
            message.append("permanent");
        } else {
            message.append(format.format(new Date(banInfo.beginDate))).append(" ~ ").append(format.format(new Date(banInfo.endDate)));
        }
        if (!StringUtil.isEmpty(banInfo.csInfo)) {
            message.append('\n').append(banInfo.csInfo);
        }
        return message.toString();
    }
}
