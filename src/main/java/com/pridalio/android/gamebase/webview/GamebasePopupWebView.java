/*
 * Builds a popup web view in the constructor. A vertical layout holds an optional navigation bar
 * and the WebView, and sits in a non-cancelable dialog sized from intent extras; the intent's url
 * loads last. Link loads go first to the intent's protocol handler, then to the caller's custom
 * schemes, and otherwise load only for web schemes. Close requests always leave through
 * requestClose and never dismiss anything here. close() tears down the dialog and the WebView and
 * fires the close callback.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import java.util.List;
import java.util.Locale;

/**
 * A web view in a dialog over the caller activity (popup style). It shows itself when made. Its
 * close button, back key and auto-close go through Gamebase.WebView.closeWebView, so the manager
 * pops it and calls close().
 */
public class GamebasePopupWebView {
    private final Activity activity;
    /**
     * The WebViewIntent itself; popup size, title and auto-close options are read from it after
     * construction.
     */
    private final Intent extras;
    /**
     * Null when the intent carries no handler; every url then goes straight to the scheme check.
     */
    private final WebProtocolHandler protocolHandler;
    private final List<String> schemes;
    private final GamebaseDataCallback<String> schemeCallback;
    /**
     * Not final, because close() clears it.
     */
    private GamebaseCallback closeCallback;
    private final Dialog dialog;
    private final WebView webView;

    public GamebasePopupWebView(Activity activity, WebViewIntent intent, GamebaseCallback closeCallback,
                                List<String> schemes, GamebaseDataCallback<String> schemeCallback) {
        this.activity = activity;
        this.extras = intent;
        this.protocolHandler = intent.getParcelableExtra(WebViewIntent.EXTRA_PROTOCOL_HANDLER);
        this.closeCallback = closeCallback;
        this.schemes = schemes;
        this.schemeCallback = schemeCallback;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        final TextView titleView = new TextView(activity);
        // The bar is shown unless the extra is present and false; its buttons step back in history
        // and request a close.
        if (intent.getBooleanExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_VISIBLE, true)) {
            root.addView(WebViewActivity.createNavigationBar(activity, intent, titleView, v -> goBack(), v -> requestClose()));
        }

        webView = WebViewActivity.createWebView(activity, intent);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title fills the bar only when the intent gives no fixed title
                // text.
                if (TextUtils.isEmpty(extras.getStringExtra(WebViewIntent.EXTRA_TITLE_TEXT))) {
                    titleView.setText(title);
                }
            }
        });
        // Height 0 with weight 1 gives the WebView all the space the bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                // The back key steps back through history first and requests a close only when
                // there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    requestClose();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Outside touches and the default back handling cannot dismiss it; onBackPressed above is
        // the only back path.
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        // With no window, the default size and background stay.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(popupWidth(), popupHeight());
        }

        // Loading starts last, once both clients are set and the dialog is showing.
        webView.loadUrl(intent.getStringExtra(WebViewIntent.EXTRA_URL));
    }

    private int popupWidth() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example under the dp rule: 320 dp at density 2.0 gives 640 px, and a missing dp extra
        // gives 0. Under the ratio rule, a 1080 px screen with a ratio extra of 0.9 gives 972 px,
        // truncated to int.
        if (extras.getIntExtra(WebViewIntent.EXTRA_POPUP_CALC_RULE, WebViewIntent.POPUP_CALC_RULE_RATIO) == WebViewIntent.POPUP_CALC_RULE_DP) {
            return (int) (extras.getIntExtra(WebViewIntent.EXTRA_POPUP_WIDTH_DP, 0) * metrics.density);
        }
        return (int) (metrics.widthPixels * extras.getFloatExtra(WebViewIntent.EXTRA_POPUP_WIDTH_RATIO, WebViewIntent.DEFAULT_POPUP_RATIO));
    }

    private int popupHeight() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (extras.getIntExtra(WebViewIntent.EXTRA_POPUP_CALC_RULE, WebViewIntent.POPUP_CALC_RULE_RATIO) == WebViewIntent.POPUP_CALC_RULE_DP) {
            // Same rule as popupWidth, applied to height: under the ratio rule, 1920 px times a
            // ratio of 0.5 gives 960 px.
            return (int) (extras.getIntExtra(WebViewIntent.EXTRA_POPUP_HEIGHT_DP, 0) * metrics.density);
        }
        return (int) (metrics.heightPixels * extras.getFloatExtra(WebViewIntent.EXTRA_POPUP_HEIGHT_RATIO, WebViewIntent.DEFAULT_POPUP_RATIO));
    }

    private boolean overrideUrlLoading(WebView view, final String url) {
        // A handler that returns true takes the url, and the WebView loads nothing.
        if (protocolHandler != null && protocolHandler.handle(activity, view, url)) {
            return true;
        }

        if (schemeCallback != null && schemes != null && url != null) {
            for (String scheme : schemes) {
                if (url.toLowerCase(Locale.ROOT).startsWith(scheme.toLowerCase(Locale.ROOT))) {
                    // Posted, so the callback and the close run after this method has returned
                    // true.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        schemeCallback.onCallback(url, null);
                        // Closes by default unless the intent sets this extra to false.
                        if (extras.getBooleanExtra(WebViewIntent.EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME, true)) {
                            requestClose();
                        }
                    });
                    return true;
                }
            }
        }

        // Any url that is not a web scheme and matched nothing above is blocked by returning true;
        // web urls return false and load in place.
        return !WebViewActivity.isWebScheme(url);
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void requestClose() {
        Gamebase.WebView.closeWebView(activity);
    }

    /**
     * Dismisses the dialog and calls the close callback at most once.
     */
    public void close() {
        // Dismisses the dialog before destroying the WebView.
        dialog.dismiss();
        webView.destroy();

        // The field is cleared before the callback is invoked, so any later close, even one made
        // from inside the callback, finds null and calls nothing.
        GamebaseCallback callback = closeCallback;
        closeCallback = null;
        if (callback != null) {
            callback.onCallback(null);
        }
    }

    /**
     * The manager forwards every result while a popup is on top. The popup starts no activity of
     * its own, so none is its to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
