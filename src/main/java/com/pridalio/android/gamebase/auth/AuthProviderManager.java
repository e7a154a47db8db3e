/*
 * Creates one AuthProvider for each IdP named in the launching data, plus guest, by looking up its
 * class by name. It also stores a configuration built from the same data. Login, logout and token
 * calls look the provider up by name and forward to it; a missing or uninitialized provider
 * becomes an error. loadProviders writes the two maps, and getProvider and
 * getProviderConfiguration read them, all under the instance lock, so a launching update can run
 * alongside other calls. initialize must run first, because loadProviders uses the context it
 * stores.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.StorageKeys;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps one AuthProvider and its configuration per IdP of the launching information. A provider
 * "name" is the class com.pridalio.android.gamebase.auth.name.NameAuthProvider; an IdP without
 * such a class is left out (3202). Guest is always there and needs no SDK.
 *
 * An idpInfo entry is {"clientId": ..., "thirdIdPCode": ..., "additional": {provider settings}};
 * forceRemoteSettings ({"idP": {name: settings}}) may override the provider settings per IdP name.
 */
public final class AuthProviderManager {

    private static final String TAG = "AuthProviderManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager";
    private static final String GUEST = "guest";

    public interface LoginProviderCallback {
        void onProviderResult(AuthProviderCredential credential, GamebaseException exception);
    }

    /**
     * Filled once per IdP name and never replaced or removed, so a provider keeps the
     * configuration it was initialized with.
     */
    private final Map<String, AuthProvider> providers = new HashMap<>();
    /**
     * Rewritten on every load; login reads from here, so later settings reach an existing provider
     * only through the login call.
     */
    private final Map<String, AuthProviderConfiguration> configurations = new HashMap<>();
    private Context context;
    private Map<String, Object> idpInfo;
    private Map<String, Object> forceRemoteSettings;
    private boolean isSandbox;

    /**
     * A provider that fails to initialize does not fail this; its logins fail instead.
     */
    public GamebaseException initialize(Context context, Map<String, Object> idpInfo, Map<String, Object> forceRemoteSettings, boolean isSandbox) {
        // Only the application context is kept, so holding it does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.forceRemoteSettings = forceRemoteSettings;
        this.isSandbox = isSandbox;
        loadProviders(idpInfo);
        return null;
    }

    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        loadProviders(launchingInfo.getIdpInfo());
    }

    /**
     * A name whose class cannot be found is tried again on every load and never gets a
     * configuration. Names dropped from a later map keep their provider and configuration.
     */
    private synchronized void loadProviders(Map<String, Object> idpInfo) {
        this.idpInfo = idpInfo != null ? idpInfo : new HashMap<String, Object>();
        // The LinkedHashSet keeps the map's order, and adding guest does no harm when the map
        // already names it.
        Set<String> names = new LinkedHashSet<>(this.idpInfo.keySet());
        names.add(GUEST);
        for (String name : names) {
            AuthProviderConfiguration configuration = newConfiguration(name);
            if (!providers.containsKey(name)) {
                AuthProvider provider = newProvider(name);
                if (provider == null) {
                    continue;
                }
                // A provider that failed is still stored, so loginProvider can report its
                // exception as 3009 instead of 3202.
                provider.initialize(context, configuration);
                if (provider.getInitializeException() != null) {
                    Logger.w(TAG, "Provider '" + name + "' failed to initialize: " + provider.getInitializeException());
                }
                providers.put(name, provider);
            }
            configurations.put(name, configuration);
        }
    }

    private static AuthProvider newProvider(String name) {
        // Example: the name guest gives GuestAuthProvider in the auth.guest package.
        String className = "com.pridalio.android.gamebase.auth." + name + "." + StringUtil.capitalize(name) + "AuthProvider";
        try {
            // The class needs an accessible no-argument constructor; any other failure to create
            // it is logged and also yields null.
            return (AuthProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "No provider for '" + name + "' (" + className + ")");
        } catch (Exception e) {
            Logger.e(TAG, "Cannot create " + className, e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        // A missing or non-map value becomes an empty map, so the chained lookups in
        // newConfiguration never meet null.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    private AuthProviderConfiguration newConfiguration(String name) {
        Map<String, Object> info = asMap(idpInfo.get(name));
        // Forced settings override the additional ones key by key, on a copy. Example: additional
        // {a:1, b:2} with forced {b:3} gives {a:1, b:3}.
        Map<String, Object> settings = new HashMap<>(asMap(info.get("additional")));
        if (forceRemoteSettings != null) {
            settings.putAll(asMap(asMap(forceRemoteSettings.get("idP")).get(name)));
        }
        // clientId and thirdIdPCode must be strings or absent, or the cast fails.
        return new AuthProviderConfiguration(name, (String) info.get("clientId"), settings,
                (String) info.get("thirdIdPCode"), Gamebase.isDebugMode(), isSandbox, null);
    }

    public synchronized AuthProviderConfiguration getProviderConfiguration(String providerName) {
        return configurations.get(providerName);
    }

    private synchronized AuthProvider getProvider(String providerName) {
        return providers.get(providerName);
    }

    /**
     * Calls back with 3202 when no provider exists, and with 3009 plus the provider's exception
     * when it failed to start. Otherwise it passes on the provider's credential, 3001 on cancel,
     * or the provider's error. The profile from a successful login is dropped.
     */
    public void loginProvider(Activity activity, final String providerName, Map<String, Object> additionalInfo, final LoginProviderCallback callback) {
        AuthProvider provider = getProvider(providerName);
        if (provider == null) {
            callback.onProviderResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }
        if (provider.getInitializeException() != null) {
            callback.onProviderResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009,
                    providerName + " is not initialized.", provider.getInitializeException()));
            return;
        }
        // The configuration is read at call time, so updates made since initialization apply. It
        // exists whenever a provider does, since loadProviders stores both together.
        provider.login(activity, getProviderConfiguration(providerName).withAdditionalInfo(additionalInfo), new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                callback.onProviderResult(credential, null);
            }

            @Override
            public void onCancel(Intent data) {
                callback.onProviderResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3001, providerName + " login was canceled."));
            }

            @Override
            public void onError(GamebaseException exception) {
                callback.onProviderResult(null, exception);
            }
        });
    }

    public void logoutProvider(Activity activity, String providerName, final GamebaseCallback callback) {
        AuthProvider provider = getProvider(providerName);
        // callback may be null; a missing provider reports 3202, and a finished provider logout
        // always reports null.
        if (provider == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            }
            return;
        }
        provider.logout(activity, () -> {
            if (callback != null) {
                callback.onCallback(null);
            }
        });
    }

    public AuthProviderProfile getProfile(String providerName) {
        // This getter and the next three return null for an unknown name and otherwise ask the
        // provider directly, even one that failed to initialize.
        AuthProvider provider = getProvider(providerName);
        return provider == null ? null : provider.getProfile();
    }

    public String getAccessToken(String providerName) {
        AuthProvider provider = getProvider(providerName);
        return provider == null ? null : provider.getAccessToken();
    }

    public String getIdToken(String providerName) {
        AuthProvider provider = getProvider(providerName);
        return provider == null ? null : provider.getIdToken();
    }

    public String getUserId(String providerName) {
        AuthProvider provider = getProvider(providerName);
        return provider == null ? null : provider.getUserId();
    }

    public Map<String, Object> getIdpInfo() {
        // A later load swaps the field, so a map that was already returned does not follow the
        // update.
        return idpInfo;
    }

    public boolean supportsLoginForLastLoggedIn(String providerName) {
        // True whenever a provider object exists, even if its initialization failed.
        return getProvider(providerName) != null;
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every initialized provider sees every result, so each provider must pick out its own
        // request codes.
        for (AuthProvider provider : providers.values()) {
            if (provider.getInitializeException() == null) {
                provider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The device's guest id: a UUID made once and kept in preferences.
     */
    public static synchronized String getGuestIdpAccessToken() {
        // The class lock stops two first calls from each saving a different UUID; an empty stored
        // value is replaced as well.
        String uuid = PreferencesUtil.getString(StorageKeys.guestUuid, null);
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString(StorageKeys.guestUuid, uuid);
        }
        return uuid;
    }
}
