package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * One identity provider (IdP) that AuthProviderManager loads by class name.
 */
public interface AuthProvider {

    interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

        void onCancel(Intent data);

        void onError(GamebaseException exception);
    }

    interface LogoutCallback {
        void onLogout();
    }

    interface WithdrawCallback {
        void onWithdraw();
    }

    void initialize(Context applicationContext, AuthProviderConfiguration configuration);

    /**
     * Null when initialize succeeded.
     */
    GamebaseException getInitializeException();

    void login(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isAvailable();

    String getProviderName();

    String getAccessToken();

    String getUserId();

    default String getIdToken() {
        return null;
    }

    AuthProviderProfile getProfile();

    String getAdapterVersion();
}
