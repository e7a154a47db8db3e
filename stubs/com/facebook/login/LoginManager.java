// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in SDK, no network).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * The device has one Facebook user. A login is answered at once as that user would answer the
 * login screen: accepted, with a new token of the same user each time.
 */
public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * The device's Facebook user, made once per process.
     */
    private static final String DEVICE_USER_ID = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK registers the callback with it and answers
        // through its onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken accessToken = AccessToken.issue(DEVICE_USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        // The SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
