/*
 * Adapts Facebook Android SDK login to the Gamebase AuthProvider contract. initialize must run
 * first: it validates its inputs, chooses read permissions, sets the app id and client token,
 * starts the SDK and registers a login callback on a new CallbackManager, keeping any failure in
 * initException rather than throwing. login stores the caller's callback, then either refreshes an
 * existing access token or opens the SDK login screen, whose result arrives only when the host
 * forwards onActivityResult. Every success path requests the Graph "me" profile, keeps the
 * credential and profile, then fires the stored callback once and clears it; cancel and error
 * paths clear it too.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ObjectValidator;
import com.pridalio.android.gamebase.base.ParamValidator;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.MetaDataReader;
import com.pridalio.android.gamebase.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthProvider implements AuthProvider {

    /**
     * Default read permissions, used when no permission list is configured.
     */
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String EMAIL = "email";

    /**
     * Set from the configuration in initialize and stamped into every credential built after a
     * profile response.
     */
    private String providerName;
    /**
     * Reset to null in initialize, then filled by loadPermissions; login reloads it from the
     * additional info before each attempt.
     */
    private List<String> permissions;

    /**
     * Built only after a successful profile request; cleared by logout and withdraw.
     */
    private AuthProviderCredential credential;
    private FacebookProfile profile;

    /**
     * Null after a successful initialize; otherwise the first failure met, either a null argument
     * or an SDK start error.
     */
    private GamebaseException initException;

    /**
     * Created at the end of initialize and fed by onActivityResult so the registered login
     * callback receives the result.
     */
    private CallbackManager callbackManager;
    /**
     * Non-null while a login is pending; each result path calls it once and then clears it, so
     * later results are ignored.
     */
    private AuthProvider.LoginCallback loginCallback;

    /**
     * Validates the activity, reloads permissions from the additional info, stores the callback
     * and starts the login; results arrive asynchronously through the stored callback.
     */
    @Override
    public void login(Activity activity, AuthProviderConfiguration configuration, AuthProvider.LoginCallback callback) {
        Logger.d("AuthFacebook", "Facebook login.");
        Logger.d("AuthFacebook", "additionalInfo:" + configuration.toString());

        // Check argument
        GamebaseException exception = ParamValidator.validateNotNull(activity, "activity");
        // A null activity is reported as error 3006 straight to the given callback, without
        // storing it or starting a login.
        if (exception != null) {
            callback.onError(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.facebook.AuthFacebook",
                    3006,
                    "Required parameter invalid",
                    exception));
            return;
        }

        // Load permission
        loadPermissions(configuration.getAdditionalInfo());
        // Stored before the login starts, because a token refresh may finish and look for it.
        loginCallback = callback;
        loginWithPermissions(activity, permissions);
    }

    /**
     * Chooses the permission list. A null map replaces the field with the two defaults. A map
     * whose facebook_permission value is a List replaces it with that list, with elements cast
     * unchecked to strings. Otherwise the field keeps its earlier value, falling back to the
     * defaults only if it is still null. For example, after initialize set the defaults, login
     * info without facebook_permission leaves that same list in place.
     */
    private void loadPermissions(Map<String, Object> additionalInfo) {
        List<String> defaultPermissions = new ArrayList<String>();
        defaultPermissions.add(PUBLIC_PROFILE);
        defaultPermissions.add(EMAIL);

        // With no map there is nothing to read, so the defaults overwrite any earlier list.
        if (additionalInfo == null) {
            permissions = defaultPermissions;
            return;
        }

        Object permissionValue = additionalInfo.get("facebook_permission");
        if (permissionValue instanceof List) {
            //noinspection unchecked
            permissions = (List<String>) permissionValue;
        }

        // Covers a missing key or a non-List value when no list was loaded before.
        if (permissions == null) {
            permissions = defaultPermissions;
        }
    }

    /**
     * Signs out of the SDK and drops the stored credential and profile; the callback is optional.
     * A pending login callback is left as it is.
     */
    @Override
    public void logout(final Activity activity, final AuthProvider.LogoutCallback callback) {
        LoginManager.getInstance().logOut();

        credential = null;
        profile = null;

        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Performs the same local SDK sign-out and clearing as logout, then reports onWithdraw if a
     * callback was given.
     */
    @Override
    public void withdraw(final Activity activity, final AuthProvider.WithdrawCallback callback) {
        LoginManager.getInstance().logOut();

        credential = null;
        profile = null;

        if (callback != null) {
            callback.onWithdraw();
        }
    }

    /**
     * With a current SDK token, refreshes it in the background and, on success, goes straight to
     * the profile request without showing the login screen. Only a failed refresh or a missing
     * token opens the login screen, whose result comes back through the CallbackManager.
     */
    private void loginWithPermissions(final Activity activity, final List<String> permissions) {
        if (AccessToken.getCurrentAccessToken() != null) {
            // Refresh the existing token; fall back to the login screen if that fails.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                // The refreshed token takes the same path as a fresh login result.
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    Logger.d("AuthFacebook", "OnTokenRefreshed(" + accessToken + ")");
                    onLoginSuccess(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Logger.d("AuthFacebook", "OnTokenRefreshFailed: " + exception.getMessage());
                    LoginManager
                            .getInstance()
                            .logInWithReadPermissions(activity, permissions);
                }
            });
        } else {
            // No stored token, so the user must sign in through the SDK login screen.
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions(activity, permissions);
        }
    }

    /**
     * Prepares the provider in a fixed order: the argument checks, provider name and permissions,
     * SDK app id and start, the optional web-only login behavior, and finally the callback
     * manager. An early return leaves the later steps, including the callback manager, undone and
     * records the reason in initException.
     */
    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {

        initException = ParamValidator.validateNotNull(applicationContext, "applicationContext");
        if (initException != null) {
            return;
        }

        initException = ParamValidator.validateNotNull(configuration, "configuration");
        if (initException != null) {
            return;
        }

        String sdkVersion = FacebookSdk.getSdkVersion();

        Logger.d("AuthFacebook", "Auth Facebook Adapter Version: " + getAdapterVersion());
        Logger.d("AuthFacebook", "Facebook SDK Version: " + sdkVersion);

        providerName = configuration.getProviderName();
        // Cleared so that loadPermissions falls back to the defaults when the provider settings
        // hold no permission list.
        permissions = null;

        FacebookSdk.setIsDebugEnabled(configuration.isDebugMode());

        Map<String, Object> plugins = configuration.getProviderSettings();
        loadPermissions(plugins);

        Logger.i("AuthFacebook", "providerName: " + providerName);
        Logger.i("AuthFacebook", "permission: " + permissions);

        // The SDK has to be started before LoginManager is configured below.
        initException = initFacebookSdk(applicationContext, configuration);
        if (initException != null) {
            return;
        }

        // enforce_app2web accepts a Boolean or a String. Boolean true or a case-insensitive "true"
        // string, such as "TRUE", switches login to WEB_ONLY. A failed Boolean cast falls through
        // to the String attempt, and any other value, such as "yes" or a number, leaves the login
        // behavior unchanged.
        String enforceApp2Web = "enforce_app2web";
        if (plugins.containsKey(enforceApp2Web))  {
            try {
                boolean enforceApp2WebBool = (Boolean) plugins.get(enforceApp2Web);
                Logger.d("AuthFacebook", "enforce_app2web : " + enforceApp2WebBool);
                if (enforceApp2WebBool) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                }
            } catch (Exception e) {
                try {
                    String enforceApp2WebString = (String) plugins.get(enforceApp2Web);
                    Logger.d("AuthFacebook", "enforce_app2web : " + enforceApp2WebString);
                    if (enforceApp2WebString.equalsIgnoreCase("true")) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                    }
                } catch (Exception e2) {

                }
            }
        }

        // Created only after a successful SDK start; the login callback is registered on the
        // LoginManager singleton with this manager.
        callbackManager = CallbackManager.Factory.create();
        registerLoginCallback(callbackManager);
    }

    /**
     * Picks each SDK setting with the Gamebase configuration first and the manifest meta-data as
     * fallback. For example, an empty client id uses com.facebook.sdk.ApplicationId. Returns null
     * on success, or the caught Exception or Error wrapped with code -1.
     */
    private GamebaseException initFacebookSdk(Context applicationContext, AuthProviderConfiguration configuration) {

        Map<String, Object> plugins = configuration.getProviderSettings();

        String metaDataFacebookApplicationId = (String) MetaDataReader.read(applicationContext, "com.facebook.sdk.ApplicationId", null, false).getFirst();
        String gamebaseManifestFacebookApplicationId = configuration.getClientId();
        String facebookApplicationId = StringUtil.isEmpty(gamebaseManifestFacebookApplicationId) ? metaDataFacebookApplicationId : gamebaseManifestFacebookApplicationId;

        String metaDataFacebookClientToken = (String) MetaDataReader.read(applicationContext, "com.facebook.sdk.ClientToken", null, false).getFirst();
        // Read only when the key is present; an absent or empty value defers to the manifest
        // meta-data.
        String gamebaseManifestFacebookClientToken = plugins.containsKey("facebook_client_token") ? (String)plugins.get("facebook_client_token") : null;
        String facebookClientToken = StringUtil.isEmpty(gamebaseManifestFacebookClientToken) ? metaDataFacebookClientToken : gamebaseManifestFacebookClientToken;

        try {
            Logger.v("AuthFacebook", "Facebook clientId: " + facebookApplicationId);
            FacebookSdk.setApplicationId(facebookApplicationId);

            // The client token is optional and is set only when some source supplied it.
            if (!StringUtil.isEmpty(facebookClientToken)) {
                Logger.v("AuthFacebook", "Facebook clientToken: " + facebookClientToken);
                FacebookSdk.setClientToken(facebookClientToken);
            }

            FacebookSdk.sdkInitialize(applicationContext);

            return null;

        } catch (Exception | Error e) {
            return new GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e);
        }
    }

    /**
     * Lets the caller check whether initialize completed; null means it did.
     */
    @Override
    public GamebaseException getInitializeException() {
        return initException;
    }

    /**
     * The host activity must forward its results here. They are dropped while no login is pending,
     * so a stray result after completion reaches nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthFacebook", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");
        if (loginCallback == null) {
            Logger.v("AuthFacebook", "login callback is null. do not proceed further sign-in process.");
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * Reads the SDK's current token rather than the stored credential, so it returns null once the
     * SDK has no token.
     */
    @Override
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : accessToken.getToken();
    }

    @Override
    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : accessToken.getUserId();
    }

    /**
     * Null until a profile response parses, and again after logout or withdraw.
     */
    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    /**
     * Routes each SDK login outcome to the matching handler below.
     */
    private void registerLoginCallback(final CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        onLoginSuccess(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCanceled();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        onLoginError(error);
                    }
                });
    }

    /**
     * The meeting point of both the refresh and login-screen paths. It captures the token string
     * for the credential and then waits for the profile request before reporting anything.
     */
    private void onLoginSuccess(final AccessToken accessToken) {
        ObjectValidator.checkNotNull(accessToken, "accessToken");

        Logger.d("AuthFacebook", "Facebook login success.");

        final String token = accessToken.getToken();
        String userId = accessToken.getUserId();

        // Only whether the token exists is logged, never its value.
        Logger.i("AuthFacebook", "Facebook token: " + (token == null ? "null" : "(hidden)"));
        Logger.i("AuthFacebook", "Facebook userId: " + userId);

        requestProfile(accessToken, (graphResponse, e) -> onProfileResponse(token, graphResponse, e));
    }

    /**
     * Sends an asynchronous Graph "me" request limited to the listed fields and hands the outcome
     * to the callback.
     */
    private void requestProfile(final AccessToken accessToken, final ProfileCallback callback) {
        Logger.d("AuthFacebook", "Request profile.");

        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) ->
                dispatchProfileResult(callback, object, response));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Turns the Graph response into a profile result. A request error becomes its
     * FacebookException, and a null exception means success.
     */
    private static void dispatchProfileResult(ProfileCallback callback, JSONObject extra, GraphResponse response) {
        Logger.v("AuthFacebook", "Request profile completed(" + response + ")");

        FacebookRequestError error = response.getError();
        FacebookException exception = (error != null) ? error.getException() : null;

        if (callback != null) {
            callback.onProfileResult(response, exception);
        }
    }

    /**
     * On success, builds the credential even when the body has no JSON object. A parse failure
     * leaves profile at its earlier value, which is null after logout. On a Graph error, reports
     * it as a login error.
     */
    private void onProfileResponse(String token, GraphResponse response, FacebookException e) {
        if (e == null) {
            Logger.d("AuthFacebook", "Request profile successful");
            JSONObject object = response.getJSONObject();

            credential = new AuthProviderCredential(providerName, token, null);
            if (object != null) {
                try {
                    profile = new FacebookProfile(object);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            // Delivers once, then clears the callback so any later response is ignored.
            if (loginCallback != null) {
                loginCallback.onSuccess(credential, profile);
                loginCallback = null;
            }
        } else {
            Logger.d("AuthFacebook", "Request profile error: " + e);
            onLoginError(e);
        }
    }

    /**
     * Reports cancellation with no error object and ends the pending login.
     */
    private void onLoginCanceled() {
        Logger.d("AuthFacebook", "Facebook login canceled.");

        if (loginCallback != null) {
            loginCallback.onCancel(null);
            loginCallback = null;
        }
    }

    /**
     * Wraps the SDK or Graph failure as Gamebase error 3009 and ends the pending login.
     */
    private void onLoginError(FacebookException error) {
        Logger.e("AuthFacebook", "Facebook login error.", error);

        if (loginCallback != null) {
            loginCallback.onError(GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3009, error));
            loginCallback = null;
        }
    }

    /**
     * Carries a Graph profile response with its error, if any, from dispatchProfileResult to
     * onProfileResponse.
     */
    private interface ProfileCallback {
        void onProfileResult(GraphResponse response, FacebookException exception);
    }

    /**
     * Returns the same constant that initialize logs.
     */
    @Override
    public String getAdapterVersion() {
        return FacebookAdapterVersion.ADAPTER_VERSION;
    }
}
