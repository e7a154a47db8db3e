package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * The intent that starts a web view screen. Each setter puts one extra; the screens read them back
 * by key, because a delivered intent is a plain Intent.
 */
public class WebViewIntent extends Intent {
    public static final String EXTRA_PROTOCOL_HANDLER = "gamebase.webview.protocol_handler";
    public static final String EXTRA_URL = "gamebase.webview.url";
    public static final String EXTRA_TITLE_TEXT = "gamebase.webview.title_text";
    public static final String EXTRA_MESSAGE = "gamebase.webview.message";
    public static final String EXTRA_PAGE_TYPE_CODE = "gamebase.webview.page_type_code";
    public static final String EXTRA_FIXED_FONT_SIZE = "gamebase.webview.fixed_font_size";
    public static final String EXTRA_SCREEN_ORIENTATION = "gamebase.webview.screen_orientation";
    public static final String EXTRA_NAVIGATION_BAR_COLOR = "gamebase.webview.navigation_bar_color";
    public static final String EXTRA_NAVIGATION_BAR_HEIGHT = "gamebase.webview.navigation_bar_height";
    public static final String EXTRA_NAVIGATION_BAR_VISIBLE = "gamebase.webview.navigation_bar_visible";
    public static final String EXTRA_BACK_BUTTON_VISIBLE = "gamebase.webview.back_button_visible";
    public static final String EXTRA_BACK_BUTTON_IMAGE = "gamebase.webview.back_button_image";
    public static final String EXTRA_CLOSE_BUTTON_IMAGE = "gamebase.webview.close_button_image";
    public static final String EXTRA_DEBUG_MODE = "gamebase.webview.debug_mode";
    public static final String EXTRA_POPUP_CALC_RULE = "gamebase.webview.popup_calc_rule";
    public static final String EXTRA_POPUP_WIDTH_RATIO = "gamebase.webview.popup_width_ratio";
    public static final String EXTRA_POPUP_HEIGHT_RATIO = "gamebase.webview.popup_height_ratio";
    public static final String EXTRA_POPUP_WIDTH_DP = "gamebase.webview.popup_width_dp";
    public static final String EXTRA_POPUP_HEIGHT_DP = "gamebase.webview.popup_height_dp";
    public static final String EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME = "gamebase.webview.auto_close_by_custom_scheme";

    /** Defaults used when an extra is absent. */
    public static final int DEFAULT_NAVIGATION_BAR_COLOR = 0xFF1E6ECB;
    public static final int DEFAULT_NAVIGATION_BAR_HEIGHT_DP = 41;
    public static final int POPUP_CALC_RULE_RATIO = 0;
    public static final int POPUP_CALC_RULE_DP = 1;
    public static final float DEFAULT_POPUP_RATIO = 0.9f;

    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public void setProtocolHandler(WebProtocolHandler handler) {
        putExtra(EXTRA_PROTOCOL_HANDLER, handler);
    }

    public void setUrl(String url) {
        putExtra(EXTRA_URL, url);
    }

    public void setTitleText(String title) {
        putExtra(EXTRA_TITLE_TEXT, title);
    }

    public void setMessage(String message) {
        putExtra(EXTRA_MESSAGE, message);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setFixedFontSize(boolean fixed) {
        putExtra(EXTRA_FIXED_FONT_SIZE, fixed);
    }

    public void setScreenOrientation(int orientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, orientation);
    }

    public void setNavigationBarColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
    }

    public void setNavigationBarHeight(int heightDp) {
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, heightDp);
    }

    public void setNavigationBarVisible(boolean visible) {
        putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, visible);
    }

    public void setBackButtonVisible(boolean visible) {
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
    }

    public void setBackButtonImageResource(int resId) {
        putExtra(EXTRA_BACK_BUTTON_IMAGE, resId);
    }

    public void setCloseButtonImageResource(int resId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE, resId);
    }

    public void setDebugMode(boolean debug) {
        putExtra(EXTRA_DEBUG_MODE, debug);
    }

    public void setPopupCalcRule(int rule) {
        putExtra(EXTRA_POPUP_CALC_RULE, rule);
    }

    public void setPopupWidthRatio(float ratio) {
        putExtra(EXTRA_POPUP_WIDTH_RATIO, ratio);
    }

    public void setPopupHeightRatio(float ratio) {
        putExtra(EXTRA_POPUP_HEIGHT_RATIO, ratio);
    }

    public void setPopupWidthDp(int dp) {
        putExtra(EXTRA_POPUP_WIDTH_DP, dp);
    }

    public void setPopupHeightDp(int dp) {
        putExtra(EXTRA_POPUP_HEIGHT_DP, dp);
    }

    public void setAutoCloseByCustomScheme(boolean autoClose) {
        putExtra(EXTRA_AUTO_CLOSE_BY_CUSTOM_SCHEME, autoClose);
    }
}
