/*
 * Implements AuthProvider with no outside work. login succeeds at once with a credential whose
 * token is the guest UUID from AuthProviderManager, logout and withdraw call back immediately, and
 * initialize only records the provider name. It never fails to initialize, so the manager always
 * keeps it and forwards activity results to it, which it ignores.
 */
package com.pridalio.android.gamebase.auth.guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseVersion;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * The built-in guest IdP: the device's guest id (kept in preferences) is its token, so the same
 * device always logs in as the same user. No SDK and no screen.
 */
public class GuestAuthProvider implements AuthProvider {

    private String providerName;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        // login copies this name into the credential, so initialize must run first; otherwise the
        // credential's provider name is null.
        providerName = configuration.getProviderName();
    }

    @Override
    public GamebaseException getInitializeException() {
        return null;
    }

    @Override
    public void login(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback) {
        // The configuration passed to this call is unused, and the profile is null. The first
        // login on a device creates and saves the UUID.
        callback.onSuccess(new AuthProviderCredential(providerName, getAccessToken(), null), null);
    }

    @Override
    public void logout(Activity activity, LogoutCallback callback) {
        if (callback != null) {
            callback.onLogout();
        }
    }

    @Override
    public void withdraw(Activity activity, WithdrawCallback callback) {
        if (callback != null) {
            callback.onWithdraw();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getAccessToken() {
        return AuthProviderManager.getGuestIdpAccessToken();
    }

    @Override
    public String getUserId() {
        // The user id is the same as the access token: the device UUID.
        return getAccessToken();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public String getAdapterVersion() {
        return GamebaseVersion.SDK_VERSION;
    }
}
