/*
 * Opens URLs in an external browser, in a fullscreen web view activity, or in a popup web view,
 * and delivers their close results and custom-scheme callbacks. Each opened view pushes an entry
 * on historyStack, and popups are also kept on popupStack. At most one fullscreen view is kept
 * open: opening any view over a fullscreen one closes the old view with result 7004 and reports
 * it. A fullscreen close comes back through onActivityResult to onClosePostProcess, which pops its
 * entry and calls the stored closeCallback once. Scheme URLs reach processUserSchemeEvent, which
 * posts the scheme callback to the main thread and may then close the view.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;
import com.pridalio.android.gamebase.protocol.OnestoreProtocol;
import com.pridalio.android.gamebase.protocol.OpenBrowserProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.protocol.TermsCloseProtocol;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

final class GamebaseWebViewManager {

    /**
     * One entry per opened view. style holds GamebaseWebViewConfiguration.STYLE_FULLSCREEN or
     * STYLE_POPUP, and the top entry decides how close and result events are routed.
     */
    static class WebViewHistoryEntry {
        String url;
        GamebaseWebViewConfiguration configuration;
        int style; // 0 fullscreen, 1 popup
    }

    private static final String TAG = "GamebaseWebView";
    /**
     * Passed to startActivityForResult so onActivityResult can tell fullscreen web view results
     * from other results.
     */
    private static final int WEBVIEW_REQUEST_CODE = 38290;

    /**
     * closeWebView broadcasts this action, with the result code under EXTRA_RESULT_CODE, to end a
     * fullscreen view.
     */
    public static final String ACTION_CLOSE_WEBVIEW = "broadcast_receiver_intent_filter_close_webview";
    public static final String EXTRA_RESULT_CODE = "broadcast_close_webview_result_code";

    /**
     * These three callback fields serve only the current fullscreen view. Each popup gets its own
     * callbacks through GamebasePopupWebView.
     */
    private GamebaseCallback closeCallback = null;
    private List<String> userSchemes = null;
    private GamebaseDataCallback<String> schemeCallback = null;

    private Stack<GamebasePopupWebView> popupStack = new Stack<>();

    private Stack<WebViewHistoryEntry> historyStack = new Stack<>();

    private Activity activity = null;
    /**
     * Updated only when a configuration is given, so a call with a null configuration keeps the
     * previous value, or true if none was ever set.
     */
    private boolean  autoCloseByScheme = true;


    private GamebaseException validateUrl(final String url, final GamebaseWebViewConfiguration configuration) {
        try {
            // java.net.URI.create는 url이 맞지 않으면 exception을 발생시키므로
            // invalid URL 체크 용도로 사용할 수 있다.
            URI.create(url);

            if (StringUtil.isEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty!");
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();

            String urlString = url != null ? url : "null";
            Logger.w(TAG, "Invalid URL(" + urlString + ") : " + e.getMessage());

            GamebaseException invalidUrlException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebView",
                    7001,
                    urlString, e);

            // The core or its report may not exist yet, so reporting is skipped then rather than
            // failing validation.
            GamebaseCore core = GamebaseCore.getInstance();
            if (core != null) {
                GamebaseInternalReport internalReport = core.getInternalReport();
                if (internalReport != null) {
                    internalReport.reportInvalidWebViewUrl(url, configuration, invalidUrlException);
                }
            }

            return invalidUrlException;
        }
    }

    /**
     * Returns without any callback or error on an invalid URL or a null activity, so callers get
     * no signal of failure.
     */
    public void openBrowser(final Activity activity, final String url) {
        if (validateUrl(url, null) != null) {
            return ;
        }

        if (activity == null) {
            Logger.w(TAG, "activity should not be null!");
            return;
        }

        this.activity = activity;

        // Failures such as no installed app that can handle the VIEW intent are caught and only
        // logged.
        try {
            if (Uri.parse(url) != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Logger.w(TAG, String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            Logger.w(TAG, String.format("Exception : %s", exception.getMessage()));
        }
    }

    public void openWebView(final Activity activity,
                            final String url,
                            final GamebaseWebViewConfiguration configuration,
                            final GamebaseCallback closeCallback,
                            final List<String> schemes,
                            final GamebaseDataCallback<String> schemeCallback) {
        // Stored before validation, so the activity field is set even when the URL turns out
        // invalid.
        this.activity = activity;

        GamebaseException exception = validateUrl(url, configuration);
        if (exception != null) {
            if (closeCallback != null) {
                closeCallback.onCallback(exception);
            }
            return;
        }

        // Each view gets a new handler in which the gamebase scheme maps hosts to protocol objects
        // and the onestore scheme is registered with an empty host.
        WebProtocolHandler protocolHandler = new WebProtocolHandler();

        // register custom protocol
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());
        protocolHandler.setProtocol("gamebase", "openbrowser", new OpenBrowserProtocol());
        protocolHandler.setProtocol("gamebase", "termsclose", new TermsCloseProtocol());
        protocolHandler.setProtocol("gamebase", "opencontact", new OpenContactProtocol());
        protocolHandler.setProtocol("onestore", "", new OnestoreProtocol());

        WebViewIntent builder = new WebViewIntent(activity,
                GamebaseWebViewActivity.class);
        builder.setProtocolHandler(protocolHandler);
        builder.setUrl(url);

        // With no configuration the view is fullscreen and only the URL and protocol handler are
        // set on the intent.
        int style = GamebaseWebViewConfiguration.STYLE_FULLSCREEN;
        if (configuration != null) {
            builder.setTitleText(configuration.getTitleText());
            builder.setFixedFontSize(configuration.isFixedFontSize());
            builder.setScreenOrientation(configuration.getScreenOrientation());
            builder.setNavigationBarColor(configuration.getNavigationBarColor());
            builder.setNavigationBarHeight(configuration.getNavigationBarHeight());
            builder.setBackButtonVisible(configuration.isBackButtonVisible());
            builder.setBackButtonImageResource(configuration.getBackButtonImageResource());
            builder.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            builder.setDebugMode(Gamebase.isDebugMode());

            builder.setPopupCalcRule(configuration.getPopupCalcRule());
            builder.setPopupWidthRatio(configuration.getPopupWidthRatio());
            builder.setPopupHeightRatio(configuration.getPopupHeightRatio());
            builder.setPopupWidthDp(configuration.getPopupWidthDp());
            builder.setPopupHeightDp(configuration.getPopupHeightDp());
            builder.setNavigationBarVisible(configuration.isNavigationBarVisible());

            autoCloseByScheme = configuration.isAutoCloseByCustomScheme();
            builder.setAutoCloseByCustomScheme(autoCloseByScheme);

            style = configuration.getStyle();
        }

        // This check only looks at the top entry. Popups may stack without limit, but a fullscreen
        // top is closed before anything new opens.
        if (!historyStack.isEmpty()) {
            // popup style일 때는 webview 갯수 제한이 없지만 fullscreen style은 반드시 1개로 제한한다.
            WebViewHistoryEntry topEntry = historyStack.peek();
            if (topEntry.style == GamebaseWebViewConfiguration.STYLE_FULLSCREEN){
                // 이전 웹뷰를 닫아준다.
                // The old view returns 7004, which onActivityResult ignores: it is handled below.
                closeWebView(activity, 7004);
                // closeWebView clears the activity, which the new view's scheme auto-close needs.
                this.activity = activity;

                // This must run before the new entry is pushed and before closeCallback is
                // replaced. It pops the old fullscreen entry and hands 7004 to the old view's
                // callback, and done later it would pop the new entry or call the new callback.
                onClosePostProcess(7004);

                Logger.w(TAG,"Open new webview(" + url + ") before close prev webview("+ topEntry.url +").");
                GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                if (internalReport != null) {
                    internalReport.reportWebViewOpenedBeforeClose(topEntry.url, url, topEntry.configuration);
                }
            }
        }

        // WebViewHistory 추가
        WebViewHistoryEntry historyEntry = new WebViewHistoryEntry();
        historyEntry.url = url;
        historyEntry.configuration = configuration;
        historyEntry.style = style;

        // Pushed for both styles, so the top entry always describes the most recently opened view.
        historyStack.push(historyEntry);

        // A fullscreen view stores its callbacks in this manager and runs as an activity for
        // result. A popup view keeps them itself and is pushed on popupStack.
        if (style == GamebaseWebViewConfiguration.STYLE_FULLSCREEN) {
            this.closeCallback = closeCallback;
            this.userSchemes = normalizeSchemes(schemes);
            this.schemeCallback = schemeCallback;

            activity.startActivityForResult(builder, WEBVIEW_REQUEST_CODE);
        } else if (style == GamebaseWebViewConfiguration.STYLE_POPUP) {
            GamebasePopupWebView popupWebView = new GamebasePopupWebView(activity, builder, closeCallback, normalizeSchemes(schemes), schemeCallback);

            popupStack.push(popupWebView);
        }
    }

    private List<String> normalizeSchemes(List<String> schemes) {
        List<String> normalizedSchemes = new ArrayList<>();

        if (schemes != null) {
            Set<String> userSchemeSet = new HashSet<>();
            for (String scheme : schemes) {
                if (StringUtil.isEmpty(scheme)) {
                    // ignore. it may cause a problem
                    continue;
                } else {
                    userSchemeSet.add(scheme.toLowerCase(Locale.ROOT));
                }
            }

            if (userSchemeSet.size() > 0) {
                normalizedSchemes.addAll(userSchemeSet);
            }
        }

        return normalizedSchemes;
    }

    /**
     * Results arrive here from the host activity and are routed by the style of the top history
     * entry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The late result of a fullscreen view that a newer one replaced, already handled.
        if (requestCode == WEBVIEW_REQUEST_CODE && resultCode == 7004) {
            return;
        }

        // Cleared on every other result, so a later scheme auto-close finds no activity.
        activity = null;

        if (!historyStack.isEmpty()) {
            int topStyle = historyStack.peek().style;

            // Only a result with WEBVIEW_REQUEST_CODE ends a fullscreen view. Other request codes
            // leave the entry and callbacks as they are.
            if (topStyle == GamebaseWebViewConfiguration.STYLE_FULLSCREEN) {
                if (requestCode == WEBVIEW_REQUEST_CODE) {
                    onClosePostProcess(resultCode);
                }
            } else if (topStyle == GamebaseWebViewConfiguration.STYLE_POPUP) {
                // popup style webview
                if (!popupStack.empty()) {
                    GamebasePopupWebView popupWebView = popupStack.peek();
                    if (popupWebView != null) {
                        popupWebView.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Pops the top entry only when it is fullscreen, clears the scheme state, and maps the result
     * for closeCallback: 7004 and 7999 pass through as errors of the same code, any other result
     * other than RESULT_OK becomes error 31, and RESULT_OK gives null. The callback is cleared
     * after use, so it fires once.
     */
    private void onClosePostProcess(int resultCode) {
        Logger.d(TAG, "onClosePostProcess() " + resultCode);

        if (!historyStack.isEmpty() && historyStack.peek().style == GamebaseWebViewConfiguration.STYLE_FULLSCREEN) {
            historyStack.pop();
        }

        userSchemes = null;
        schemeCallback = null;

        if (closeCallback != null) {
            if (resultCode == 7004) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7004));
                closeCallback = null;
            } else if (resultCode == 7999) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7999));
                closeCallback = null;
            } else if (resultCode != Activity.RESULT_OK) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 31));
                closeCallback = null;
            } else {
                closeCallback.onCallback(null);
                closeCallback = null;
            }
        }
    }

    /**
     * A fullscreen entry stays on the stack until its result reaches onClosePostProcess, while a
     * popup is popped from both stacks here. The fullscreen branch uses the activity argument to
     * send the broadcast.
     */
    public void closeWebView(Activity activity, int resultCode) {
        Logger.d(TAG, "closeWebView()");
        this.activity = null;

        // A fullscreen entry is not popped here but later, when its result reaches
        // onClosePostProcess (a replaced one, in openWebView). A popup is removed from both stacks
        // immediately. The fullscreen branch needs a non-null activity to broadcast.
        if (!historyStack.isEmpty()) {
            int topStyle = historyStack.peek().style;
            if (topStyle == GamebaseWebViewConfiguration.STYLE_FULLSCREEN) {
                Intent intent = new Intent(ACTION_CLOSE_WEBVIEW);
                intent.putExtra(EXTRA_RESULT_CODE, resultCode);
                activity.sendBroadcast(intent);
            } else if (topStyle == GamebaseWebViewConfiguration.STYLE_POPUP) {
                historyStack.pop();

                if (!popupStack.empty()) {
                    GamebasePopupWebView popupWebView = popupStack.pop();
                    if (popupWebView != null) {
                        popupWebView.close();
                    }
                }
            }
        }
    }

    public void processUserSchemeEvent(final WebView webView, final String url) {
        Logger.d(TAG, "processUserSchemeEvent : " + url);

        if (schemeCallback == null || userSchemes == null) {
            // no scheme set
            return;
        }

        if (StringUtil.isEmpty(url)) {
            return;
        }

        for (String scheme : userSchemes) {
            if (!url.toLowerCase(Locale.ROOT).startsWith(scheme.toLowerCase(Locale.ROOT))) {
                continue;
            }

            // The callback is captured now, so a close that clears schemeCallback before the
            // posted task runs does not stop this delivery.
            final GamebaseDataCallback<String> callback = schemeCallback;
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onCallback(url, null);

                // The activity is read when the task runs. If a result already cleared it, the
                // view is not auto-closed.
                if (autoCloseByScheme) {
                    Activity activity = GamebaseWebViewManager.this.activity;
                    if (activity != null) {
                        Gamebase.WebView.closeWebView(activity);
                    }
                }
            });

            break;
        }
    }
}
