/*
 * Full-screen web view that ends itself when the close broadcast arrives, taking its activity
 * result from the broadcast's extra, or RESULT_OK when the extra is absent. Every URL the page
 * navigates to is first handed to the web view launcher, and only URLs that isWebScheme accepts
 * are loaded in the view. The receiver is registered in onCreate and unregistered in onDestroy, so
 * it lives exactly as long as the activity.
 */
package com.pridalio.android.gamebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * The fullscreen web view of GamebaseWebViewManager. It closes on the manager's close broadcast
 * with the code it carries, and hands every navigated URL to the user scheme check.
 */
public class GamebaseWebViewActivity extends WebViewActivity {

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result must be set before finish so the caller of the activity receives this
            // code.
            GamebaseWebViewActivity.this.setResult(intent.getIntExtra(GamebaseWebViewManager.EXTRA_RESULT_CODE, RESULT_OK));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(GamebaseWebViewManager.ACTION_CLOSE_WEBVIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the not-exported flag keeps broadcasts from other apps out; older
            // versions only offer the two-argument form.
            registerReceiver(closeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected boolean onUrlLoading(WebView view, String url) {
        GamebaseCore.WebViewLauncher.attachWebView(view, url);
        // Returning true for a non-web scheme stops the web view from trying to load it itself.
        return !isWebScheme(url);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving the receiver registered would leak the
        // activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
