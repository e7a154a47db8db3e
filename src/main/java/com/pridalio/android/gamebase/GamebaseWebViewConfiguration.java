/*
 * Immutable options for a web view, made by a Builder that starts from defaults and copies its
 * values into the final object in one step. setStyle is the only setter that checks its argument;
 * all other values are stored as given and passed on. The popup size fields keep the Builder
 * defaults: the ratio rule, the default ratio for both sides, and 0 dp.
 */
package com.pridalio.android.gamebase;

import android.content.pm.ActivityInfo;

import com.pridalio.android.gamebase.base.webview.WebViewIntent;

/**
 * Options of a web view opened by Gamebase.WebView.showWebView. Immutable; made with newBuilder().
 */
public final class GamebaseWebViewConfiguration {
    /**
     * Together with STYLE_POPUP, the only values Builder.setStyle accepts.
     */
    public static final int STYLE_FULLSCREEN = 0;
    public static final int STYLE_POPUP = 1;
    /**
     * The same value as the web view intent's constant, so it can be compared directly with the
     * rule the intent uses.
     */
    public static final int POPUP_CALC_RULE_RATIO = WebViewIntent.POPUP_CALC_RULE_RATIO;

    private final int style;
    private final String titleText;
    private final boolean fixedFontSize;
    private final int screenOrientation;
    /**
     * An ARGB colour int; toString prints it in hex, so 0xFF000000 shows as "ff000000".
     */
    private final int navigationBarColor;
    private final int navigationBarHeight;
    private final boolean navigationBarVisible;
    private final boolean backButtonVisible;
    /**
     * 0 is the Builder default and means no image was given, because Android never assigns 0 as a
     * resource ID.
     */
    private final int backButtonImageResource;
    private final int closeButtonImageResource;
    private final int popupCalcRule;
    private final float popupWidthRatio;
    private final float popupHeightRatio;
    private final int popupWidthDp;
    private final int popupHeightDp;
    /**
     * True by default; ImageNoticeManager turns it off so that its own scheme handler decides when
     * a notice closes.
     */
    private final boolean autoCloseByCustomScheme;

    /**
     * Copies every field, so reusing or changing the builder afterwards does not affect
     * configurations already built.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        style = builder.style;
        titleText = builder.titleText;
        fixedFontSize = builder.fixedFontSize;
        screenOrientation = builder.screenOrientation;
        navigationBarColor = builder.navigationBarColor;
        navigationBarHeight = builder.navigationBarHeight;
        navigationBarVisible = builder.navigationBarVisible;
        backButtonVisible = builder.backButtonVisible;
        backButtonImageResource = builder.backButtonImageResource;
        closeButtonImageResource = builder.closeButtonImageResource;
        popupCalcRule = builder.popupCalcRule;
        popupWidthRatio = builder.popupWidthRatio;
        popupHeightRatio = builder.popupHeightRatio;
        popupWidthDp = builder.popupWidthDp;
        popupHeightDp = builder.popupHeightDp;
        autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getStyle() {
        return style;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isFixedFontSize() {
        return fixedFontSize;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public int getBackButtonImageResource() {
        return backButtonImageResource;
    }

    public int getCloseButtonImageResource() {
        return closeButtonImageResource;
    }

    public int getPopupCalcRule() {
        return popupCalcRule;
    }

    public float getPopupWidthRatio() {
        return popupWidthRatio;
    }

    public float getPopupHeightRatio() {
        return popupHeightRatio;
    }

    public int getPopupWidthDp() {
        return popupWidthDp;
    }

    public int getPopupHeightDp() {
        return popupHeightDp;
    }

    public boolean isAutoCloseByCustomScheme() {
        return autoCloseByCustomScheme;
    }

    @Override
    public String toString() {
        // The title is printed in quotes, so a null title shows as 'null'.
        return "GamebaseWebViewConfiguration{style=" + style
                + ", titleText='" + titleText + '\''
                + ", fixedFontSize=" + fixedFontSize
                + ", screenOrientation=" + screenOrientation
                + ", navigationBarColor=" + Integer.toHexString(navigationBarColor)
                + ", navigationBarHeight=" + navigationBarHeight
                + ", navigationBarVisible=" + navigationBarVisible
                + ", backButtonVisible=" + backButtonVisible
                + ", backButtonImageResource=" + backButtonImageResource
                + ", closeButtonImageResource=" + closeButtonImageResource
                + ", popupCalcRule=" + popupCalcRule
                + ", popupWidthRatio=" + popupWidthRatio
                + ", popupHeightRatio=" + popupHeightRatio
                + ", popupWidthDp=" + popupWidthDp
                + ", popupHeightDp=" + popupHeightDp
                + ", autoCloseByCustomScheme=" + autoCloseByCustomScheme + '}';
    }

    /**
     * A mutable, unsynchronized builder; each setter returns the same builder so calls can be
     * chained.
     */
    public static final class Builder {
        private int style = STYLE_FULLSCREEN;
        /**
         * Starts as the empty string, but setTitleText stores null unchecked.
         */
        private String titleText = "";
        private boolean fixedFontSize = false;
        /**
         * Unspecified leaves the orientation to the system unless a caller sets one.
         */
        private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        private int navigationBarColor = WebViewIntent.DEFAULT_NAVIGATION_BAR_COLOR;
        private int navigationBarHeight = WebViewIntent.DEFAULT_NAVIGATION_BAR_HEIGHT_DP;
        private boolean navigationBarVisible = true;
        private boolean backButtonVisible = true;
        private int backButtonImageResource = 0;
        private int closeButtonImageResource = 0;
        private int popupCalcRule = POPUP_CALC_RULE_RATIO;
        private float popupWidthRatio = WebViewIntent.DEFAULT_POPUP_RATIO;
        private float popupHeightRatio = WebViewIntent.DEFAULT_POPUP_RATIO;
        private int popupWidthDp = 0;
        private int popupHeightDp = 0;
        private boolean autoCloseByCustomScheme = true;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        /** STYLE_FULLSCREEN or STYLE_POPUP; any other value is refused. */
        public Builder setStyle(int style) {
            // Checking here makes a bad style fail at the call that sets it, not later when the
            // web view opens.
            if (style != STYLE_FULLSCREEN && style != STYLE_POPUP) {
                throw new IllegalArgumentException("style must be STYLE_FULLSCREEN or STYLE_POPUP: " + style);
            }
            this.style = style;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setFixedFontSize(boolean fixedFontSize) {
            this.fixedFontSize = fixedFontSize;
            return this;
        }

        /**
         * No range check; any int is stored and handed to the web view as is.
         */
        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setNavigationBarColor(int navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * The value is stored in the same field as the dp default, so it is taken as dp.
         */
        public Builder setNavigationBarHeight(int navigationBarHeightDp) {
            this.navigationBarHeight = navigationBarHeightDp;
            return this;
        }

        public Builder setNavigationBarVisible(boolean navigationBarVisible) {
            this.navigationBarVisible = navigationBarVisible;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            this.backButtonVisible = backButtonVisible;
            return this;
        }

        public Builder setBackButtonImageResource(int resId) {
            this.backButtonImageResource = resId;
            return this;
        }

        public Builder setCloseButtonImageResource(int resId) {
            this.closeButtonImageResource = resId;
            return this;
        }

        public Builder setAutoCloseByCustomScheme(boolean autoClose) {
            this.autoCloseByCustomScheme = autoClose;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            // May be called repeatedly; each call captures the builder's values at that moment.
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
