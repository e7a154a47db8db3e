/*
 * The game app's static entry points. Each call forwards to GamebaseCore's singleton or one of its
 * helpers, to LaunchingManager for launching info, or to GamebaseVersion for the SDK version. The
 * nested WebView and Launching classes group the web view and launching calls in the same way.
 * Nothing is stored here, so state and threading follow the targets.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;

/**
 * The SDK's static front; each call passes through to GamebaseCore.
 */
public final class Gamebase {

    private Gamebase() {
    }

    public static void activeApp(Context context) {
        // The same call GamebaseInitProvider makes when the app process starts.
        GamebaseCore.getInstance().activeApp(context);
    }

    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static String getSDKVersion() {
        return GamebaseVersion.SDK_VERSION;
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCore.AuthHelper.getLastLoggedInProvider();
    }

    public static String getUserID() {
        return GamebaseCore.AuthHelper.getUserId();
    }

    public static boolean isDebugMode() {
        return GamebaseCore.DebugModeHelper.isDebugMode();
    }

    /**
     * Success means only that the exception is null, the same rule GamebaseCallback and
     * GamebaseDataCallback use.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null;
    }

    public static final class WebView {
        private WebView() {
        }

        public static void showWebView(Activity activity, String url) {
            // Short form: the configuration, close callback, scheme list and scheme callback are
            // all passed as null.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback closeCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> schemeCallback) {
            GamebaseCore.WebViewLauncher.openWebViewWithOptions(activity, url, configuration, closeCallback, schemeList, schemeCallback);
        }

        public static void openWebBrowser(Activity activity, String url) {
            GamebaseCore.WebViewLauncher.openBrowser(activity, url);
        }

        public static void closeWebView(Activity activity) {
            GamebaseCore.WebViewLauncher.closeWebView(activity);
        }
    }

    public static final class Launching {
        private Launching() {
        }

        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingManager.getInstance().getLaunchingInfo();
        }
    }
}
