/*
 * Builds a web view screen whose page asks for the ban details through a registered protocol, then
 * starts it for a result. The close listener fires when the activity result with this request code
 * arrives, so the host must forward onActivityResult. Only one listener is held, so a second show
 * before the first screen closes replaces it.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.constants.GamebaseConstants;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;
import com.pridalio.android.gamebase.protocol.DismissProtocol;

import java.text.DateFormat;
import java.util.Date;

/**
 * Tells a banned user why and until when, on the bundled ban page in WebViewActivity. The page
 * gets the ban through gamebase://getBanInfo and closes through gamebase://dismiss (or the back
 * key); the return of that screen closes the popup. The listener is told once, when it closes.
 */
public final class BanPopup {

    private static final String TAG = "BanPopup";
    /**
     * Lets onActivityResult pick this screen's result out from others delivered to the same
     * Activity.
     */
    private static final int REQUEST_CODE = 38293;
    private static final String BAN_PAGE = "file:///android_asset/Gamebase/html/ban/default-gamebase-ban.html";

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener;

    public void show(final Activity activity, final BanInfo banInfo, final OnCloseListener listener) {
        Logger.d(TAG, "show(" + banInfo + ")");
        // Stored before the null check, so the path with no Activity still reaches the listener
        // through onClosed.
        closeListener = listener;
        if (activity == null) {
            onClosed();
            return;
        }
        // A null message, csInfo or csUrl becomes an empty string; userId is passed as it stands.
        final BanDetailProtocol banDetailProtocol = new BanDetailProtocol("Banned", "",
                "User ID", banInfo.userId,
                "Reason", orEmpty(banInfo.message),
                "Period", toPeriod(banInfo),
                orEmpty(banInfo.csInfo),
                "Customer service", orEmpty(banInfo.csUrl), "");

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "getBanInfo", banDetailProtocol);
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());

        final WebViewIntent webViewIntentBuilder = new WebViewIntent(activity, WebViewActivity.class);
        webViewIntentBuilder.setProtocolHandler(protocolHandler);
        webViewIntentBuilder.setUrl(BAN_PAGE);
        webViewIntentBuilder.setNavigationBarVisible(false);
        webViewIntentBuilder.setTitleText("Banned");
        webViewIntentBuilder.setDebugMode(Gamebase.isDebugMode());

        // runOnUiThread runs at once on the UI thread and posts the work otherwise, so show can be
        // called from any thread.
        activity.runOnUiThread(() -> activity.startActivityForResult(webViewIntentBuilder, REQUEST_CODE));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Any result code counts as closing.
            onClosed();
        }
    }

    private void onClosed() {
        OnCloseListener listener = closeListener;
        // Clearing the field first means a second close does nothing, so the listener fires at
        // most once per show.
        closeListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static String toPeriod(BanInfo banInfo) {
        if (GamebaseConstants.PERMANENT.equals(banInfo.banType)) {
            return "permanent";
        }
        DateFormat format = DateFormat.getDateTimeInstance();
        // Both dates are epoch milliseconds printed in the device's default date-time format as
        // "begin ~ end". Any banType other than PERMANENT, null included, gets this range.
        return format.format(new Date(banInfo.beginDate)) + " ~ " + format.format(new Date(banInfo.endDate));
    }
}
