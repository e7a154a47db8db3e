/*
 * Holds, in one process-wide instance, the app and device values that request builders such as the
 * launching and image notice requests read at send time. Setup code fills it through initialize
 * and the setters, and the getters read it later. getDisplayLanguageCode dereferences the
 * language, so initialize must have run first; getCountryCodeOfUSIM instead copes with a missing
 * context. Server URLs are kept per zone, so changing the zone type selects a different stored URL
 * without reconfiguring. A store code change is pushed to every registered listener.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.constants.GamebaseConstants;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app and device facts the SDK sends with its requests.
 */
public final class GamebaseSystemInfo {
    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    private Context context;
    private GamebaseLanguage language;
    private String appId;
    private String appVersion;
    private String zoneType;
    private String gameEngine;
    private String serverApiVersion;
    private String storeCode;
    /** The server URL last configured for each zone. */
    private final Map<String, String> serverUrls = new ConcurrentHashMap<>();
    /**
     * A copy-on-write set lets setStoreCode iterate while listeners are added or cleared on
     * another thread, and adding the same listener twice keeps one entry.
     */
    private final Set<SystemInfoListener> listeners = new CopyOnWriteArraySet<>();

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is null-checked here; getDisplayLanguageCode throws NullPointerException if
     * initialize was never called or was given a null language.
     */
    public void initialize(Context context, GamebaseLanguage language) {
        this.context = context;
        this.language = language;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    /** A change from an earlier store code is told to every listener. */
    public void setStoreCode(String storeCode) {
        String old = this.storeCode;
        this.storeCode = storeCode;
        // Only a real change between two non-null codes notifies: null to "A" (first set), "A" to
        // null and "A" to "A" are silent, while "A" to "B" sends a result carrying ("A", "B").
        if (old != null && storeCode != null && !old.equals(storeCode)) {
            GamebaseSystemInfoStoreCodeChangedResult result = new GamebaseSystemInfoStoreCodeChangedResult(old, storeCode);
            for (SystemInfoListener listener : listeners) {
                listener.onSystemInfoChanged(result);
            }
        }
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        String url = configuration.getServerUrl();
        if (url != null && !url.isEmpty()) {
            // The key is String.valueOf of the zone type, the same conversion getServerUrl uses,
            // so a null zone type is stored and found under "null". A null or empty URL leaves any
            // earlier URL for that zone in place.
            serverUrls.put(String.valueOf(configuration.getZoneType()), url);
        }
    }

    /** The server URL last configured for the current zone, or null. */
    public String getServerUrl() {
        // Looks up with the current zoneType, so a zone set after setConfiguration may find no
        // entry and return null.
        return serverUrls.get(String.valueOf(zoneType));
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsCodeForGamebaseServer() {
        return GamebaseConstants.AOS;
    }

    public String getCountryCodeOfUSIM() {
        // A null context (before initialize) or no telephony service leads to the empty string
        // rather than null.
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        // Locale.ROOT makes the upper-casing independent of the device language, so "kr" always
        // becomes "KR".
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }

    public String getCountryCodeOfDevice() {
        // Read from the default locale at each call, so it follows locale changes; it is empty
        // when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public String getDisplayLanguageCode() {
        return language.getDisplayLanguageCode();
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return language;
    }

    public void addOnSystemInfoListener(SystemInfoListener listener) {
        listeners.add(listener);
    }

    public void removeAllOnSystemInfoListener() {
        // Removes every listener, including ones added by other components.
        listeners.clear();
    }
}
