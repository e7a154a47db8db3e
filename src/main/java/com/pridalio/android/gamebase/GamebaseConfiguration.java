/*
 * Immutable Gamebase settings, built by a Builder that newBuilder starts from the app id, app
 * version and store code. The Builder holds defaults for every other field, and each setter
 * returns the same Builder for chaining. build copies the current values into a new configuration,
 * folding the three popup flags into one UIPopupConfiguration. Setter calls made after build do
 * not change configurations already built.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.constants.GamebaseConstants;

/**
 * The settings Gamebase is initialized with; made by {@link #newBuilder(String, String, String)}.
 */
public final class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String storeCode;
    private final String zoneType;
    private final String gameEngine;
    private final String serverApiVersion;
    private final String serverUrl;
    private final String displayLanguageCode;
    private final String pushType;
    private final UIPopupConfiguration popupConfiguration;

    private GamebaseConfiguration(Builder b) {
        appId = b.appId;
        appVersion = b.appVersion;
        storeCode = b.storeCode;
        zoneType = b.zoneType;
        gameEngine = b.gameEngine;
        serverApiVersion = b.serverApiVersion;
        serverUrl = b.serverUrl;
        displayLanguageCode = b.displayLanguageCode;
        pushType = b.pushType;
        // The three popup flags are exposed only as a group, through getUIPopupConfiguration.
        popupConfiguration = new UIPopupConfiguration(b.enablePopup, b.enableLaunchingStatusPopup, b.enableBanPopup);
    }

    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /** The game-platform server's websocket URL; may be empty. */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    public String getPushType() {
        return pushType;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return popupConfiguration;
    }

    /** Which popups the SDK may show by itself. */
    public static final class UIPopupConfiguration {
        /**
         * Final public fields set by a package-private constructor, so only this package creates
         * instances.
         */
        public final boolean enablePopup;
        public final boolean enableLaunchingStatusPopup;
        public final boolean enableBanPopup;

        UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
            this.enablePopup = enablePopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            this.enableBanPopup = enableBanPopup;
        }
    }

    public static final class Builder {
        /**
         * Required values fixed by newBuilder; they are not checked for null or empty.
         */
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * Defaults apply when a setter is never called: zone "real", the native engine constant,
         * API version "v1.3" and an empty server URL. pushType has no setter, so every
         * configuration carries "FCM".
         */
        private String zoneType = "real";
        private String gameEngine = GamebaseConstants.NATIVE;
        private String serverApiVersion = "v1.3";
        private String serverUrl = "";
        /**
         * No default; it stays null unless setDisplayLanguageCode is called.
         */
        private String displayLanguageCode;
        private String pushType = "FCM";
        /**
         * By default general popups are off while the launching-status and ban popups are on;
         * enablePopup(true) turns on the general ones.
         */
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder setGameEngine(String gameEngine) {
            this.gameEngine = gameEngine;
            return this;
        }

        public Builder setServerApiVersion(String serverApiVersion) {
            this.serverApiVersion = serverApiVersion;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        /**
         * Each call creates a new configuration from the Builder's values at that moment.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
