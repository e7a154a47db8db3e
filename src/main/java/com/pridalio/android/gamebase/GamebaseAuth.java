/*
 * Keeps the single client-side sign-in session and routes every login, logout, account mapping,
 * withdrawal and account-transfer request to the provider manager and the server APIs that
 * initialize builds. The in-memory AuthToken, the last logged-in provider and its third IdP code
 * are copied into preferences, so a later launch can resume through loginWithSavedToken and the
 * token-login path. Most entry points check the session, set a shared busy flag, show a loading UI
 * around a server call, and finish through a wrapped callback that clears the flag and records the
 * last error. initialize must succeed first, because it creates the provider manager and every
 * server API object. Login and logout results are pushed to registered IdpTokenCallback listeners.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.AuthProviderManagerKt;
import com.pridalio.android.gamebase.auth.ban.BanPopup;
import com.pridalio.android.gamebase.auth.callback.AuthCallback;
import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.login.AuthLoginApi;
import com.pridalio.android.gamebase.auth.login.TokenLoginClient;
import com.pridalio.android.gamebase.auth.logout.LogoutImpl;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingApi;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingImpl;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.AuthTransferImpl;
import com.pridalio.android.gamebase.auth.transfer.AuthTransferApi;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawalImpl;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ObjectValidator;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.GamebaseErrorUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.ui.LoadingUi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Singleton obtained through getInstance. As a LaunchingInfoListener it passes launching updates
 * on to the provider manager, but only once initialize has created it.
 */
final class GamebaseAuth extends LaunchingInfoListener {

    private final static String TAG = "GamebaseAuth";
    /**
     * Error domain passed with every GamebaseError this class creates.
     */
    private final static String DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth";

    /**
     * Provider name checked by transfer login and by onLoginWithGuest. Both comparisons with it
     * ignore case.
     */
    private final static String PROVIDER_GUEST = "guest";

    /**
     * Preference key for the JSON of the Gamebase token. It is written on every setAuthToken and
     * read by loginWithSavedToken when memory holds no access token.
     */
    private final static String KEY_AUTH_TOKEN = "auth_gamebase_token";
    /**
     * The provider name is stored as a plain string. The third IdP code under the next key goes
     * through the encrypted preference calls.
     */
    private final static String KEY_LAST_LOGGED_IN_PROVIDER = "auth_last_logged_in_provider";
    private final static String KEY_LAST_LOGGED_IN_THIRD_IDP_CODE = "auth_last_logged_in_third_idp_code";

    /**
     * The extra credential parameters, and the sub code under the next key, are saved after each
     * IdP credential login and sent again by loginForLastLoggedIn.
     */
    private final static String EXTRA_PARAMS = "authExtraParams";
    private final static String KEY_SUB_CODE = "gamebase_sub_code";

    /**
     * The six server APIs below stay null until initialize runs to its end. A failing
     * provider-manager initialize returns before any of them is built.
     */
    private AuthLoginApi loginApi;
    private AuthMappingApi mappingApi;
    private Logoutable logoutApi;
    private AuthTransferApi transferAccountApi;
    private Withdrawable withdrawalApi;
    private TemporaryWithdrawable temporaryWithdrawalApi;

    /**
     * Copy-on-write set, so notifyAuthListeners iterates a snapshot. A listener may add or remove
     * listeners during its callback, and adding the same listener twice keeps one entry.
     */
    private Set<AuthCallback> authListeners = new CopyOnWriteArraySet<>();

    private AuthProviderManager authManager;
    private BanPopup banPopup;
    /**
     * Written on every wrapped completion and set to null on success. getBanInfo reads ban details
     * only from this most recent result.
     */
    private GamebaseException lastAuthException;
    private LoadingUi loadingUi;
    private GamebaseInternalReport internalReport;

    /**
     * Current session. An empty user id in it means logged out. getAuthToken never hands it out as
     * null.
     */
    private AuthToken authToken;
    private String lastLoggedInProviderName;
    private String lastLoggedInThirdIdPCode;

    /**
     * Set when adding a mapping fails with code 3302. The next addMapping or addMappingForcibly
     * consumes it and logs out of the provider first.
     */
    private boolean logoutProviderBeforeMapping = false;
    /**
     * Busy flag shared by login, mapping, removal and token-login operations. It is read and
     * written only through the synchronized accessors.
     */
    private boolean authProcessing;
    private boolean banPopupEnabled;

    private GamebaseAuth() {
        // Created in the constructor rather than in initialize, so onActivityResult can forward
        // results to it even before initialize runs.
        banPopup = new BanPopup();
    }

    public static GamebaseAuth getInstance() {
        // Initialization-on-demand holder: the JVM builds the instance once, thread-safely, on
        // first use of InstanceHolder.
        return InstanceHolder.instance;
    }

    // -----------------------------------------------------------------------
    // Implements for Gamebase

    /**
     * Launching 정보를 기반으로 GamebaseAuth 를 초기화한다.
     *
     * @param context        Context
     * @param isSandbox      샌드박스 사용여부
     * @param enableBanPopup 제제 팝업 표시 여부
     * @return 초기화 실패 시 에러, 성공 시 null
     */
    public GamebaseException initialize(final Context context, final boolean isSandbox, final boolean enableBanPopup) {
        // Provider settings come from launching info that LaunchingManager has already fetched.
        // The force-remote settings are optional.
        LaunchingInfo launchingInfo = LaunchingManager.getInstance().getLaunchingInfo();
        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();
        ValueObject forceRemoteSettingsValue = launchingInfo.getTcgbClient().getForceRemoteSettings();
        Map<String, Object> forceRemoteSettings = null;
        try {
            // Any failure here, including a null settings value that throws inside toJsonString,
            // leaves forceRemoteSettings null. Provider setup then continues without it.
            forceRemoteSettings = JsonUtil.toMap(forceRemoteSettingsValue.toJsonString());
        } catch (JSONException exception) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, exception.toString());
        } catch (Exception exception) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, exception.toString());
        }
        authManager = new AuthProviderManager();
        // On failure the method returns at once. The token, the stored provider values, the
        // loading UI and all server APIs then stay unset.
        GamebaseException exception = authManager.initialize(context, idpInfo, forceRemoteSettings, isSandbox);
        if (GamebaseErrorUtil.isError(exception)) {
            return exception;
        }

        // The session starts empty. Only loginWithSavedToken reads a saved token back from
        // preferences.
        authToken = new AuthToken();

        // Restores the provider name and third IdP code of the previous run from preferences.
        // Either may be null when nothing was stored.
        lastLoggedInProviderName = loadLastLoggedInProviderName();
        lastLoggedInThirdIdPCode = loadLastLoggedInThirdIdPCode();

        banPopupEnabled = enableBanPopup;
        // Resets the busy flag so that an operation left running before a re-initialize does not
        // block the next one.
        authProcessing = false;

        loadingUi = new LoadingUi();

        GamebaseWebSocketManager webSocketManager = GamebaseWebSocketManager.getInstance();
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        loginApi = new TokenLoginClient(webSocketManager, serverApiVersion, appId);
        mappingApi = new AuthMappingImpl(webSocketManager, serverApiVersion, appId);
        logoutApi = new LogoutImpl(webSocketManager, serverApiVersion, appId);

        // One WithdrawalImpl object serves both the permanent and the temporary withdrawal
        // interfaces.
        WithdrawalImpl withdrawal = new WithdrawalImpl(webSocketManager, serverApiVersion, appId);
        withdrawalApi = withdrawal;
        temporaryWithdrawalApi = withdrawal;

        transferAccountApi = new AuthTransferImpl(webSocketManager, serverApiVersion, appId);

        return null;
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    public void clearAuthListeners() {
        authListeners.clear();
    }

    public boolean isLoggedIn() {
        // Logged in means the in-memory token carries a non-empty user id. The token saved in
        // preferences is not consulted.
        return !StringUtil.isEmpty(getAuthToken().getUserId());
    }

    public boolean isLogoutProviderBeforeMapping() {
        return logoutProviderBeforeMapping;
    }

    public void setLogoutProviderBeforeMapping(final boolean logoutProviderBeforeMapping) {
        this.logoutProviderBeforeMapping = logoutProviderBeforeMapping;
    }

    public void login(final Activity activity, final String providerName, final Map<String, Object> additionalInfo, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        // Every result goes through this wrapper, including the early rejections below. It clears
        // the busy flag, except for 3010, and records the error.
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        // An active session normally rejects with 3201. With additionalInfo
        // {ignore_already_logged_in: true} it does not; onLoginProviderResult later copies that
        // flag into the credential.
        if (isLoggedIn() && !isIgnoreAlreadyLoggedInOption(additionalInfo)) {
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3201, "You are already logged in."));
            return;
        }

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        // The flag is set before the provider SDK login starts. It stays set until the server
        // login result reaches completionHandler.
        startAuthProcess();
        authManager.loginProvider(activity, providerName, additionalInfo, new AuthProviderManager.LoginProviderCallback() {
            @Override
            public void onProviderResult(final AuthProviderCredential credential, final GamebaseException error) {
                // A provider failure is reported directly. On success the server login continues
                // in onLoginProviderResult.
                onLoginProviderResult(providerName, completionHandler, additionalInfo, activity, credential, error);
            }
        });
    }

    public void loginWithCredential(final Activity activity, final AuthProviderCredential providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        // A null credential or an empty provider name fails with code 3 before any session state
        // changes.
        if (providerCredential == null) {
            Logger.w(TAG, "login() failed : 'providerCredential' is null'");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'providerCredential' is null"));
            return;
        }

        final String providerName = providerCredential.getProviderName();
        if (StringUtil.isEmpty(providerName)) {
            Logger.w(TAG, "login() failed : 'providerName' is not exist'");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'providerName' is empty'"));
            return;
        }

        Logger.d(TAG, "login(" + providerName + ")");

        // 이미 로그인이 된 경우 에러 - 단 ignoreAlreadyLoggedIn 옵션이 true 면 로그인 완료
        if (isLoggedIn() && !isIgnoreAlreadyLoggedIn(providerCredential)) {
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3201, "You are already logged in."));
            return;
        }

        // is loginForLastLoggedIn
        if (providerCredential.containsKey("gamebase_access_token")) {
            // A credential carrying gamebase_access_token is a token login. The raw callback is
            // passed because loginForLastLoggedIn wraps it itself and runs its own busy check.
            loginForLastLoggedIn(activity, providerCredential, false, callback);
            return;
        }

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();

        // A missing configuration is reported as 3202 through completionHandler, which clears the
        // busy flag set just above.
        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }

        loginWithIdPCredential(activity, authProviderConfiguration, providerCredential, completionHandler);
    }

    public void loginWithSavedToken(final Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // The provider name comes from memory, as restored by initialize. The access token comes
        // from memory, or from preferences when the session is empty, as it is right after
        // initialize.
        String lastLoggedInProviderName = getLastLoggedInProviderNameValue();
        String lastAccessToken = getAccessToken();

        if (StringUtil.isEmpty(lastAccessToken)) {
            AuthGamebaseToken gamebaseToken = loadGamebaseToken();
            lastAccessToken = gamebaseToken.getAccessToken();
        }

        Logger.i(TAG, "providerName: " + lastLoggedInProviderName);
        Logger.i(TAG, "accessToken: " + maskSecret(lastAccessToken));

        // A missing provider name is checked first (3103), then a missing token (3102). Both
        // reject before loginForLastLoggedIn starts.
        if (StringUtil.isEmpty(lastLoggedInProviderName)) {
            GamebaseException error = GamebaseError.newError(DOMAIN, 3103);
            final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);
            completionHandler.onCallback(null, error);
            return;
        }

        if (StringUtil.isEmpty(lastAccessToken)) {
            GamebaseException error = GamebaseError.newError(DOMAIN, 3102);
            final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);
            completionHandler.onCallback(null, error);
            return;
        }

        // Builds the credential shape that loginWithCredential also recognises: provider_name plus
        // gamebase_access_token. Passing true marks the saved-token path, which lets failure
        // cleanup run even while logged in.
        Map<String, Object> params = new HashMap<>();
        params.put("provider_name", lastLoggedInProviderName);
        params.put("gamebase_access_token", lastAccessToken);
        loginForLastLoggedIn(activity, new AuthProviderCredential(params), true, callback);
    }

    // -----------------------------------------------------------------------
    // Getters and Setters

    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    public String getLastLoggedInProviderNameValue() {
        return lastLoggedInProviderName;
    }

    public String getLastLoggedInThirdIdPCodeValue() {
        return lastLoggedInThirdIdPCode;
    }

    public void logout(final Activity activity, final Map<String, Object> additionalInfo, final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");
        final GamebaseCallback completionHandler = wrapCallback(callback);

        // Logout needs an active session; without one it fails with code 2.
        if (!isLoggedIn()) {
            completionHandler.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");

        // A value of true for skip_expire_gamebase_token ends only the local session: there is no
        // IdP or server logout, and the caller gets success at once. The value must be a Boolean.
        if (additionalInfo != null && additionalInfo.containsKey("skip_expire_gamebase_token") && (Boolean)additionalInfo.get("skip_expire_gamebase_token")) {
            clearSession(activity);
            completionHandler.onCallback(null);
            return;
        }

        // The loading UI needs an Activity. clearSession hides it under the same null check.
        if (activity != null) {
            loadingUi.show(activity);
        }

        // The IdP logout runs first and the server logout second. The server call runs whatever
        // the IdP result is.
        requestIdpLogout(activity, additionalInfo, new GamebaseCallback() {
            @Override
            public void onCallback(final GamebaseException error) {
                requestLogout(userId, accessToken, activity, completionHandler, error);
            }
        });
    }

    public List<String> getAuthMappingInfoKeyList() {
        // Keys come from the in-memory token, so the list reflects the last login or mapping
        // result.
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    // -----------------------------------------------------------------------
    // Client Method

    public void addAuthListener(AuthCallback authListener) {
        authListeners.add(authListener);
    }

    public void addMapping(final Activity activity, final String providerName, final Map<String, Object> additionalInfo, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        // Mapping needs an active session; without one it fails with code 2 before the busy check.
        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        // User id and token are captured now as final values, so the deferred mapping step uses
        // them even when it runs after a provider logout.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");
        Logger.v(TAG, "userId: " + (userId != null ? userId : "null"));
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken));

        if (isAuthProcessing()) {
            Logger.w(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();

        // The mapping step is wrapped so that it can run either at once or after a provider logout
        // finishes.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addMappingWithProvider(activity, providerName, additionalInfo, completionHandler, userId, accessToken);
            }
        };

        // The logoutProviderBeforeMapping flag is consumed here: it is reset before the provider
        // logout that it triggers.
        if (isLogoutProviderBeforeMapping()) {
            setLogoutProviderBeforeMapping(false);
            String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
            // Compared ignoring case. When the mapping provider is the last logged-in one, no
            // logout is done and mapping starts directly.
            if (!providerName.equalsIgnoreCase(lastLoggedInProvider)) {
                authManager.logoutProvider(activity, providerName, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException error) {
                        runAfterProviderResult(runnable, error);
                    }
                });
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    public void addMappingForcibly(final Activity activity, final String providerName, final String forcingMappingKey, final Map<String, Object> additionalProviderInfo, GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);
        Logger.i(TAG, "additionalProviderInfo: " + additionalProviderInfo);

        // Session values are read before the login check. When logged out they are only logged,
        // and the call fails with code 2.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addMappingForciblyWithProvider(activity, providerName, additionalProviderInfo, completionHandler, userId, accessToken, forcingMappingKey);
            }
        };

        // The same one-shot provider logout as in addMapping, here ahead of the forced mapping's
        // provider login.
        if (isLogoutProviderBeforeMapping()) {
            setLogoutProviderBeforeMapping(false);
            String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
            if (!providerName.equalsIgnoreCase(lastLoggedInProvider)) {
                authManager.logoutProvider(activity, providerName, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException error) {
                        runAfterForcingProviderResult(runnable, error);
                    }
                });
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    public void addMappingForciblyWithCredential(final Activity activity, final AuthProviderCredential authProviderCredential, final String forcingMappingKey, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);
        // The provider name is read from the credential before any check, so a null credential is
        // not accepted.
        final String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();
        // A missing configuration is reported as 3202, which clears the busy flag through
        // completionHandler.
        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }

        // The caller's credential goes straight to the forced mapping request, with no provider
        // SDK login.
        addMappingForciblyWithConfig(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, completionHandler);
    }

    /**
     * The provider comes from the ticket's idPCode; without a configuration for it the call fails
     * with 3202.
     */
    public void addMappingForciblyWithTicket(final Activity activity, final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with ForcingMappingTicket");

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.v(TAG, "currentUserId: " + userId);
        Logger.v(TAG, "currentUserAccessToken: " + maskSecret(accessToken));

        // A null ticket fails with code 3 before the busy flag is set.
        if (forcingMappingTicket == null) {
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "forcingMappingTicket is null!"));
            return;
        }

        final String providerName = forcingMappingTicket.idPCode;
        Logger.v(TAG, "providerName: " + providerName);
        Logger.v(TAG, "forcingMappingTicket: " + forcingMappingTicket);

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous process is not finished. Try after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();

        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }
        // The third IdP code travels with the mapping result, so that a guest session promoted by
        // onLoginWithGuest records it.
        String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        loadingUi.show(activity);

        // The shared listener updates the session, and the wrapper around it hides the loading UI
        // first. Unlike addMappingWithIdPCredential, failures here pass straight on, with no
        // provider logout and no ErrorDispatcher.
        final AuthMappingApi.AddMappingCallback addMappingCallback = createAddMappingListener(providerName, thirdIdPCode, completionHandler);
        mappingApi.requestAddMappingWithTicket(userId, accessToken, forcingMappingTicket, new AuthMappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                loadingUi.hide();
                addMappingCallback.onSuccess(token);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                loadingUi.hide();
                addMappingCallback.onFailure(token, error);
            }
        });
    }

    public void addMappingWithCredential(final Activity activity, final AuthProviderCredential authProviderCredential, final GamebaseDataCallback<AuthToken> callback) {
        // The provider name is read before the login check, so a null credential is not accepted.
        String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "addMapping with IdP Credential(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");
        Logger.v(TAG, "userId: " + (userId != null ? userId : "null"));
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken));

        // The configuration is looked up before the busy check but used only after
        // startAuthProcess. A null result is therefore reported as 3202 and the flag cleared
        // again.
        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);

        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            return;
        }

        addMappingWithIdPCredential(activity, providerName, userId, accessToken, authProviderConfiguration, authProviderCredential, completionHandler);
    }

    public void withdraw(final Activity activity, final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback completionHandler = wrapCallback(callback);

        if (!isLoggedIn()) {
            completionHandler.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");

        // Withdrawal sets no busy flag. onWithdrawResult hides the loading UI in both outcomes.
        loadingUi.show(activity);

        withdrawalApi.withdraw(userId, accessToken, new GamebaseCallback() {
            @Override
            public void onCallback(final GamebaseException error) {
                onWithdrawResult(activity, completionHandler, error);
            }
        });
    }

    public void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final GamebaseDataCallback<TemporaryWithdrawalInfo> completionHandler = wrapDataCallback(callback);
        Logger.d(TAG, "requestTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        // onTemporaryWithdrawalResult maps the result: the info on success, or null info with the
        // error on failure. No loading UI or busy flag is used.
        temporaryWithdrawalApi.requestTemporaryWithdrawal(userId, accessToken,
                (info, error) -> onTemporaryWithdrawalResult(completionHandler, info, error));
    }

    public void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
        final GamebaseCallback completionHandler = wrapCallback(callback);
        Logger.d(TAG, "cancelTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            completionHandler.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        // Only the error decides the outcome. No loading UI or busy flag is involved, but the
        // wrapper still records the error.
        temporaryWithdrawalApi.cancelTemporaryWithdrawal(userId, accessToken, new GamebaseCallback() {
            @Override
            public void onCallback(final GamebaseException error) {
                onCancelTemporaryWithdrawalResult(completionHandler, error);
            }
        });
    }

    public void removeAuthListener(AuthCallback authListener) {
        authListeners.remove(authListener);
    }

    public void removeMapping(final Activity activity, final String providerName, final GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");
        final GamebaseCallback completionHandler = wrapCallback(callback);

        if (!isLoggedIn()) {
            completionHandler.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String lastLoggedInProviderName = getLastLoggedInProviderNameValue();
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProviderName);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");

        // Removal shares the busy flag with login and mapping, so it is rejected with 3010 while
        // one of them runs.
        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        startAuthProcess();
        loadingUi.show(activity);

        // On success, the returned token's mapping list replaces the current one and the provider
        // is logged out. The session token object itself is kept.
        mappingApi.requestRemoveMapping(providerName, userId, accessToken, new AuthMappingApi.RemoveMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                loadingUi.hide();

                onAddMappingSuccess(activity, providerName, token);
                completionHandler.onCallback(null);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                loadingUi.hide();
                completionHandler.onCallback(error);
            }
        });
    }

    public void transferAccountWithIdPLogin(final String transferAccountId, final String transferAccountPassword, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");

        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);

        // Only a logged-out user or a guest session may transfer. Any other provider fails with
        // code 9, and its name is appended to the message.
        if (isLoggedIn() && !getLastLoggedInProviderNameValue().equalsIgnoreCase(PROVIDER_GUEST)) {
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 9, getLastLoggedInProviderNameValue());
            Logger.w(TAG, error.getMessage());
            completionHandler.onCallback(null, error);
            return;
        }

        // Transfer always logs in through the guest configuration, using the guest IdP token that
        // AuthProviderManager holds.
        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(PROVIDER_GUEST);
        Logger.i(TAG, "access token: " + maskSecret(isLoggedIn() ? getAccessToken() : null));
        String guestAccessToken = AuthProviderManager.getGuestIdpAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + maskSecret(guestAccessToken));
        AuthProviderCredential guestCredential = new AuthProviderCredential(PROVIDER_GUEST, guestAccessToken, null);

        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, PROVIDER_GUEST));
            return;
        }

        // No busy flag or loading UI is used here, although the result still goes through
        // completionHandler.
        transferAccountApi.requestTransferAccountWithIdpLogin(transferAccountId, transferAccountPassword, authProviderConfiguration, guestCredential, new AuthTransferApi.IdpLoginCallback() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                // The session becomes a guest login with no third IdP code. Any stored code from
                // an earlier login is therefore kept.
                onLoginSucceeded(PROVIDER_GUEST, authToken);

                completionHandler.onCallback(authToken, null);
            }

            @Override
            public void onFailure(final AuthToken authToken, final GamebaseException exception) {
                // On code 101 the shared web socket is disconnected before the error is reported.
                if (exception.getCode() == 101) {
                    GamebaseWebSocketManager webSocketManager = GamebaseWebSocketManager.getInstance();
                    webSocketManager.disconnect();
                }

                Logger.d(TAG, exception.toString());
                completionHandler.onCallback(authToken, exception);
            }
        });
    }

    public void askTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> completionHandler = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        // Reads the current user's transfer account info. A failure is logged and passed on
        // together with any info the server returned.
        transferAccountApi.askTransferAccount(userId, accessToken, new AuthTransferApi.AskCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                completionHandler.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                completionHandler.onCallback(transferAccountInfo, exception);
            }
        });
    }

    public void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> completionHandler = wrapDataCallback(callback);

        Logger.d(TAG, "issueTransferAccount()");
        if (!isLoggedIn()) {
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        // Issues transfer credentials for the current user, with the same pass-through handling as
        // askTransferAccount.
        transferAccountApi.issueTransferAccount(userId, accessToken, new AuthTransferApi.IssueCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                completionHandler.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                completionHandler.onCallback(transferAccountInfo, exception);
            }
        });
    }

    public void renewTransferAccount(final TransferAccountRenewConfiguration configuration, final GamebaseDataCallback<TransferAccountInfo> callback) {
        // There is no login check here. When logged out, the values read from the empty session go
        // to the server as they are.
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.d(TAG, "renewTransferAccount()");

        final GamebaseDataCallback<TransferAccountInfo> completionHandler = wrapDataCallback(callback);
        transferAccountApi.renewTransferAccount(userId, accessToken, configuration, new AuthTransferApi.RenewCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                completionHandler.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                completionHandler.onCallback(transferAccountInfo, exception);
            }
        });
    }

    public AuthProviderProfile getAuthProviderProfile(String providerName) {
        // Returns null before initialize instead of failing. The three getters below use the same
        // guard.
        if (authManager == null) {
            return null;
        }
        return authManager.getProfile(providerName);
    }

    public String getProviderAccessToken(String providerName) {
        if (authManager == null) {
            return null;
        }
        return authManager.getAccessToken(providerName);
    }

    public String getProviderIdToken(String providerName) {
        if (authManager == null) {
            return null;
        }
        return authManager.getIdToken(providerName);
    }

    public String getProviderUserId(String providerName) {
        if (authManager == null) {
            return null;
        }
        return authManager.getUserId(providerName);
    }

    public String getUserId() {
        return getAuthToken().getUserId();
    }

    public BanInfo getBanInfo() {
        // Only the most recent wrapped result counts. Any later success sets it to null, so ban
        // details are gone after the next successful call.
        GamebaseException lastAuthException = getLastAuthException();
        if (lastAuthException == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        // BanInfo.from gives null when the error carries no ban details. Both null cases are only
        // logged.
        BanInfo banInfo = BanInfo.from(lastAuthException);
        if (banInfo == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        return banInfo;
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Updates that arrive before initialize creates the provider manager are dropped.
        if (authManager == null) {
            return;
        }
        authManager.onLaunchingInfoUpdate(launchingInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both receivers get every activity result, so provider logins and the ban popup can each
        // handle the results meant for them.
        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }

        if (banPopup != null) {
            banPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    // -----------------------------------------------------------------------
    // Get instance methods

    private GamebaseException getLastAuthException() {
        return lastAuthException;
    }

    private AuthToken getAuthToken() {
        // Lazily creates an empty token, so callers never see null, even before initialize or
        // after a failed one.
        if (authToken == null) {
            authToken = new AuthToken();
        }

        return authToken;
    }

    private synchronized boolean isAuthProcessing() {
        // Paired with the synchronized setter so that a change made on one thread is seen on
        // others.
        return authProcessing;
    }

    // -----------------------------------------------------------------------
    // Update instance methods

    private void setAuthToken(AuthToken authToken) {
        // Null means logout: an empty token replaces the session. The empty token is still written
        // to preferences, so the saved token is overwritten rather than removed.
        if (authToken != null) {
            this.authToken = authToken;
        } else {
            this.authToken = new AuthToken();
        }
        saveGamebaseToken(this.authToken.getGamebaseToken());
    }

    private void resetAuthToken() {
        // Clears first, then tells listeners about the now empty token with a null provider name.
        clearAuthToken();
        notifyAuthListeners(authToken, null);
    }

    private void setLastLoggedInProvider(final String providerName, final String thirdIdPCode) {
        Logger.d(TAG, "setLastLoggedInProvider(" + providerName + ", " + thirdIdPCode + ")");
        // The provider name is written even when null, as the saved-token failure path does. The
        // third IdP code is stored only when non-empty, so clearing it is left to
        // clearLastLoggedInThirdIdPCode.
        PreferencesUtil.putString(KEY_LAST_LOGGED_IN_PROVIDER, providerName);

        if (!StringUtil.isEmpty(thirdIdPCode)) {
            PreferencesUtil.putEncryptedString(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE, thirdIdPCode);
            lastLoggedInThirdIdPCode = thirdIdPCode;
        }

        lastLoggedInProviderName = providerName;
    }

    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");

        // The last provider name survives. Only the third IdP code and the token are cleared.
        clearLastLoggedInThirdIdPCode();
        setAuthToken(null);
    }

    private void clearLastLoggedInThirdIdPCode() {
        // Removes both the preference entry and the memory copy, so later reads of either give
        // null.
        PreferencesUtil.remove(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE);
        lastLoggedInThirdIdPCode = null;
    }

    private synchronized void setAuthProcessing(boolean processing) {
        this.authProcessing = processing;
    }

    private void setLastAuthException(final GamebaseException error) {
        Logger.d(TAG, "setLastAuthException(" + ((error == null) ? "null" : error.toString()) + ")");
        this.lastAuthException = error;
    }

    // -----------------------------------------------------------------------
    // Private methods

    private void startAuthProcess() {
        setAuthProcessing(true);
    }

    private void endAuthProcess() {
        setAuthProcessing(false);
    }

    // 로그에 토큰 값을 남기지 않도록 존재 여부만 표시
    private static String maskSecret(final String secret) {
        return secret != null ? "****" : "null";
    }

    private void requestLogout(final String userId, final String accessToken, final Activity activity, final GamebaseCallback callback, final GamebaseException error) {
        // Server logout. onLogoutResult judges this call's result, not the IdP logout error passed
        // in.
        logoutApi.logout(userId, accessToken, new GamebaseCallback() {
            @Override
            public void onCallback(final GamebaseException error) {
                onLogoutResult(activity, callback, error);
            }
        });
    }

    private void onLogoutResult(Activity activity, GamebaseCallback callback, GamebaseException error) {
        // A server failure is only logged. The local session is cleared and the caller always
        // receives success.
        if (!Gamebase.isSuccess(error)) {
            Logger.w(TAG, error.toString());
        }

        clearSession(activity);

        callback.onCallback(null);
    }

    private void clearSession(Activity activity) {
        // Clears token and third IdP code, hides the loading UI shown by logout, then notifies
        // listeners with the empty token.
        clearAuthToken();

        if (activity != null) {
            loadingUi.hide();
        }

        notifyAuthListeners(authToken, null);
    }

    private void addMappingWithProvider(final Activity activity, final String providerName, final Map additionalProviderInfo, final GamebaseDataCallback callback, final String userId, final String accessToken) {
        // Runs the provider SDK login for the account to be linked. The result goes to
        // onAddMappingProviderResult together with the session captured by addMapping.
        authManager.loginProvider(activity, providerName, additionalProviderInfo, new AuthProviderManager.LoginProviderCallback() {
            @Override
            public void onProviderResult(AuthProviderCredential credential, GamebaseException exception) {
                onAddMappingProviderResult(providerName, callback, activity, userId, accessToken, credential, exception);
            }
        });
    }

    private void addMappingWithIdPCredential(final Activity activity, final String providerName, final String userId, final String accessToken, final AuthProviderConfiguration authProviderConfiguration, final AuthProviderCredential authProviderCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        loadingUi.show(activity);

        // Shared success handling. The anonymous wrapper below hides the loading UI and adds the
        // failure rules.
        final AuthMappingApi.AddMappingCallback addMappingCallback = createAddMappingListener(providerName, thirdIdPCode, callback);
        mappingApi.requestAddMapping(userId, accessToken, authProviderConfiguration, authProviderCredential, new AuthMappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                loadingUi.hide();
                addMappingCallback.onSuccess(token);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                loadingUi.hide();
                if (error != null) {
                    int errorCode = error.getCode();
                    // Codes 110 and 101 skip both the provider logout and ErrorDispatcher. Code
                    // 3302 keeps the provider session and sets logoutProviderBeforeMapping, so the
                    // next addMapping logs out of the provider first. Any other code logs out of
                    // the provider.
                    if (errorCode == 110 || errorCode == 101) {
                        addMappingCallback.onFailure(token, error);
                        return;
                    } else if (errorCode == 3302) {
                        setLogoutProviderBeforeMapping(true);
                    } else if (authManager != null) {
                        authManager.logoutProvider(activity, providerName, null);
                    }

                    // Reached for every failure except codes 110 and 101, after either the
                    // provider logout or the flag set above.
                    ErrorDispatcher.dispatch(error);
                }

                addMappingCallback.onFailure(token, error);
            }
        });
    }

    private void addMappingForciblyWithProvider(final Activity activity, final String providerName, final Map additionalProviderInfo, final GamebaseDataCallback callback, final String userId, final String accessToken, final String forcingMappingKey) {
        authManager.loginProvider(activity, providerName, additionalProviderInfo, new AuthProviderManager.LoginProviderCallback() {
            @Override
            public void onProviderResult(AuthProviderCredential credential, GamebaseException error) {
                onForcingMappingProviderResult(providerName, callback, activity, userId, accessToken, forcingMappingKey, credential, error);
            }
        });
    }

    private void addMappingForciblyWithConfig(final Activity activity, final String providerName, final String userId, final String accessToken, final String forcingMappingKey, final AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        loadingUi.show(activity);

        final AuthMappingApi.AddMappingCallback addMappingCallback = createAddMappingListener(providerName, thirdIdPCode, callback);
        // Forced mapping sends the forcing key along with the credential. Failure handling matches
        // addMappingWithIdPCredential, except that 3302 gets no special case and leads to provider
        // logout.
        mappingApi.requestAddMappingForcibly(userId, accessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, new AuthMappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                loadingUi.hide();
                addMappingCallback.onSuccess(token);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                loadingUi.hide();
                if (error != null) {
                    int errorCode = error.getCode();
                    if (errorCode == 110 || errorCode == 101) {
                        addMappingCallback.onFailure(token, error);
                        return;
                    } else if (authManager != null) {
                        authManager.logoutProvider(activity, providerName, null);
                    }

                    ErrorDispatcher.dispatch(error);
                }

                addMappingCallback.onFailure(token, error);
            }
        });
    }

    private void loginWithIdPCredential(final Activity activity, final AuthProviderConfiguration authProviderConfiguration, final AuthProviderCredential credential, final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = authProviderConfiguration.getProviderName();
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        // With no third IdP code in the configuration, the stored code is removed now.
        // onLoginSuccess writes only non-empty codes and would otherwise keep the previous one.
        if (StringUtil.isEmpty(thirdIdPCode)) {
            clearLastLoggedInThirdIdPCode();
        }

        loadingUi.show(activity);

        loginApi.requestIdpLogin(authProviderConfiguration, credential, new AuthLoginApi.IdpLoginCallback() {
            @Override
            public void onSuccess(final AuthToken token) {
                loadingUi.hide();

                // Session, last provider and listeners are all updated before the callback sees
                // the token.
                onLoginSuccess(providerName, token, thirdIdPCode);

                // The credential's extra parameters and sub code are saved, or removed, to match
                // this login, so a later token login sends exactly these. A JSON failure only
                // skips saving the parameters.
                try {
                    if (credential.getExtraParams() != null)
                        PreferencesUtil.putMap(EXTRA_PARAMS, credential.getExtraParams());
                    else
                        PreferencesUtil.remove(EXTRA_PARAMS);

                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                }
                if (credential.getSubCode() != null)
                    PreferencesUtil.putString(KEY_SUB_CODE, credential.getSubCode());
                else
                    PreferencesUtil.remove(KEY_SUB_CODE);

                callback.onCallback(token, null);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                loadingUi.hide();

                // The error is read without a null check, so a failure must carry one. Its code
                // selects the cleanup.
                int errorCode = error.getCode();

                Logger.d(TAG, "loginWithIdPCredential.onFail, exception.code=" + errorCode);

                // Codes 110 and 101 are reported without clearing the token or logging out of the
                // provider.
                if (errorCode == 110 || errorCode == 101) {
                    callback.onCallback(token, error);
                    return;
                }

                // 아직 로그인 하지 않은 경우는 clearAuthToken() / logoutProvider 로 처리.
                // 로그인 한 후 추가 연동 로그인과 같이 이전 유저 정보가 있는 경우는 loggedInProvider, logoutProvider 로 처리.
                if (isLoggedInWithCredential(credential)) {
                    // For an add-on login the existing session stays. The provider is logged out
                    // only when it differs, ignoring case, from the last logged-in provider.
                    if (!Gamebase.getLastLoggedInProvider().equalsIgnoreCase(providerName)) {
                        authManager.logoutProvider(activity, providerName, null);
                    }

                } else {
                    // With no kept session, both the token and the provider session are dropped.
                    clearAuthToken();
                    authManager.logoutProvider(activity, providerName, null);
                }

                // Code 7 goes to showBanPopup, which may hold back the callback until the popup
                // closes.
                if (error.getCode() == 7) {
                    showBanPopup(activity, error, callback);
                    return;
                }

                callback.onCallback(token, error);
            }
        });
    }

    private void logoutProviders(final Activity activity, final GamebaseCallback callback) {
        // Logs out of every provider listed in the IdP info. Withdrawal uses this after the
        // account is removed.
        AuthProviderManagerKt.logoutFromAllProviders(authManager, activity, authManager.getIdpInfo(), callback);
    }

    private void requestIdpLogout(final Activity activity, final Map<String, Object> additionalInfo, final GamebaseCallback callback) {
        // Example: additionalInfo {skip_idp_logout: true} skips the IdP logout and continues with
        // a null error. A null map, a missing key or false performs the logout. The value must be
        // a Boolean.
        if (additionalInfo == null || !additionalInfo.containsKey("skip_idp_logout") || !(Boolean)additionalInfo.get("skip_idp_logout")) {
            AuthProviderManagerKt.logoutFromIdp(authManager, activity, authManager.getIdpInfo(), callback);
        } else {
            callback.onCallback(null);
        }
    }

    /**
     * Every public auth entry point routes its result through this wrapper. Finishing an operation
     * therefore clears authProcessing, except on a 3010 rejection, and records the error, or null
     * on success, as lastAuthException. Callers must not call endAuthProcess themselves.
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(final GamebaseDataCallback<T> callback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T data, GamebaseException error) {
                onDataResult(callback, data, error);
            }
        };
    }

    /**
     * Every wrapped completion lands here. The busy flag is cleared before the caller's callback
     * runs, so the callback can start another auth call. This also happens for rejections that
     * returned before startAuthProcess, except 3010, whose flag belongs to the running operation.
     */
    private void onDataResult(GamebaseDataCallback callback, Object data, GamebaseException error) {
        if (error == null || error.getCode() != 3010) {
            endAuthProcess();
        }
        setLastAuthException(error);

        if (error != null) {
            Logger.w(TAG, error.toString());
        }

        if (callback != null) {
            callback.onCallback(data, error);
        }
    }

    /**
     * Same role as wrapDataCallback, for callbacks that carry no data.
     */
    private GamebaseCallback wrapCallback(final GamebaseCallback callback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException error) {
                onAuthResult(callback, error);
            }
        };
    }

    /**
     * Mirror of onDataResult: a 3010 error keeps the flag, and anything else clears it before the
     * caller's callback runs.
     */
    private void onAuthResult(GamebaseCallback callback, GamebaseException error) {
        if (error == null || error.getCode() != 3010) {
            endAuthProcess();
        }
        setLastAuthException(error);

        if (error != null) {
            Logger.w(TAG, error.toString());
        }

        if (callback != null) {
            callback.onCallback(error);
        }
    }

    private void loginForLastLoggedIn(final Activity activity, final AuthProviderCredential providerCredential, final boolean isLoginForLastLoggedIn, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Wraps the callback here, so callers pass it unwrapped.
        final GamebaseDataCallback<AuthToken> completionHandler = wrapDataCallback(callback);
        if (isAuthProcessing()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");
            completionHandler.onCallback(null, GamebaseError.newError(DOMAIN, 3010));
            return;
        }

        // The flag is set before the credential is validated. The code 3 and 3002 rejections below
        // clear it again through completionHandler.
        startAuthProcess();

        final String providerName = (String)providerCredential.get("provider_name");
        final String gamebaseAccessToken = (String)providerCredential.get("gamebase_access_token");
        if (StringUtil.isEmpty(providerName)) {
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'providerName' is empty'"));
            return;
        }

        if (StringUtil.isEmpty(gamebaseAccessToken)) {
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'accessToken' is empty"));
            return;
        }

        Logger.v(TAG, "providerName: " + providerName);
        Logger.v(TAG, "accessToken: " + maskSecret(gamebaseAccessToken));

        // A provider that cannot resume from a saved token fails with 3002, and the message asks
        // for a normal login.
        if (!authManager.supportsLoginForLastLoggedIn(providerName)) {
            String message = "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\nPlease call Gamebase.login(\"" + providerName + "\").";
            completionHandler.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, message));
            return;
        }

        // Extra parameters and sub code saved by the last IdP credential login. A map that cannot
        // be read is sent as null.
        Map<String, Object> lastParams = null;
        try {
            lastParams = PreferencesUtil.getMap(EXTRA_PARAMS);
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
            lastParams = null;
        }
        String lastSubCode = PreferencesUtil.getString(KEY_SUB_CODE, null);

        loadingUi.show(activity);
        // Sends both the in-memory access token, which is empty after a fresh initialize, and the
        // token from the credential.
        loginApi.requestTokenLogin(providerName, getAccessToken(), gamebaseAccessToken, lastSubCode, lastParams, new AuthLoginApi.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                loadingUi.hide();
                // Token login carries no provider configuration, so the third IdP code stored by
                // the earlier login is reused.
                onLoginSuccess(providerName, token, getLastLoggedInThirdIdPCodeValue());
                completionHandler.onCallback(token, null);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error, boolean shouldClearAuthToken, boolean shouldResetLoggedInProviderToNull) {
                loadingUi.hide();
                // The server result also says whether to clear the token and whether to forget the
                // last provider.
                onLastLoggedInLoginFailed(activity, providerName, token, error, providerCredential, isLoginForLastLoggedIn, shouldClearAuthToken, shouldResetLoggedInProviderToNull, completionHandler);
            }
        });
    }

    private void onLastLoggedInLoginFailed(final Activity activity, final String providerName, final AuthToken token, GamebaseException error, final AuthProviderCredential providerCredential, final boolean isLoginForLastLoggedIn, final boolean shouldClearAuthToken, final boolean shouldResetLoggedInProviderToNull, final GamebaseDataCallback<AuthToken> callback) {
        int errorCode = error.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + errorCode);

        // Codes 110 and 101 skip all cleanup, the provider logout and the ban popup.
        if (errorCode == 110 || errorCode == 101) {
            callback.onCallback(token, error);
            return;
        }

        // 진행했던 추가 연동 로그아웃 처리하기 전에 기존 로그인 여부 판단
        boolean loggedInWithCredential = isLoggedInWithCredential(providerCredential);

        // Cleanup runs on the saved-token path, or when no session was kept through
        // ignore_already_logged_in. Example: a credential token login carrying that flag over an
        // active session skips it, and the session and provider stay.
        if (isLoginForLastLoggedIn || !loggedInWithCredential) {
            Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);
            if (shouldClearAuthToken) {
                Logger.d(TAG, "Reset AuthToken to null.");
                clearAuthToken();
            }

            Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLoggedInProviderToNull);
            if (shouldResetLoggedInProviderToNull) {
                Logger.d(TAG, "Reset last logged in provider to null.");
                setLastLoggedInProvider(null, null);
            }

            Logger.d(TAG, "Try to logout (" + providerName + ")");
            // The provider session is always ended in this branch, whatever the two server flags
            // say.
            authManager.logoutProvider(activity, providerName, null);
        }

        // Ban code 7 is handled after cleanup, so the local session is already reset before the
        // popup shows.
        if (errorCode == 7) {
            showBanPopup(activity, error, callback);
            return;
        }

        callback.onCallback(token, error);
    }

    private void onWithdrawResult(Activity activity, final GamebaseCallback callback, final GamebaseException error) {
        loadingUi.hide();
        // On success, the session is reset and listeners are told before all providers are logged
        // out. The caller then gets success even when a provider logout reports an error.
        if (Gamebase.isSuccess(error)) {
            resetAuthToken();
            logoutProviders(activity, new GamebaseCallback() {
                @Override
                public void onCallback(final GamebaseException error) {
                    notifyCallback(callback, error);
                }
            });
        } else {
            // On failure the caller is told first, and only then is the error passed to
            // ErrorDispatcher.
            callback.onCallback(error);
            ErrorDispatcher.dispatch(error);
        }
    }

    private static void notifyCallback(final GamebaseCallback callback, final GamebaseException error) {
        // Always reports success to the caller.
        callback.onCallback(null);
    }

    private static void onTemporaryWithdrawalResult(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback,
                                                    final TemporaryWithdrawalInfo temporaryWithdrawalInfo,
                                                    final GamebaseException error) {
        if (Gamebase.isSuccess(error)) {
            Logger.v(TAG, "requestTemporaryWithdrawal succeeded");
            callback.onCallback(temporaryWithdrawalInfo, null);
        } else {
            Logger.w(TAG, "requestTemporaryWithdrawal failed : " + error.toString());
            // On failure any info is dropped and only the error is passed on.
            callback.onCallback(null, error);
        }
    }

    private static void onCancelTemporaryWithdrawalResult(final GamebaseCallback callback, final GamebaseException error) {
        if (Gamebase.isSuccess(error)) {
            Logger.v(TAG, "cancelTemporaryWithdrawal succeeded");
            callback.onCallback(null);
        } else {
            Logger.w(TAG, "cancelTemporaryWithdrawal failed : " + error.toString());
            callback.onCallback(error);
        }
    }

    private void onAddMappingProviderResult(final String providerName, final GamebaseDataCallback callback, final Activity activity, final String userId, final String accessToken, final AuthProviderCredential authProviderCredential, GamebaseException exception) {
        // A provider login failure ends the mapping here. The wrapped callback clears the busy
        // flag.
        if (exception != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            callback.onCallback(null, exception);
            return;
        }

        // The configuration is looked up again by name for the mapping request.
        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);

        addMappingWithIdPCredential(activity, providerName, userId, accessToken, authProviderConfiguration, authProviderCredential, callback);
    }

    private static void runAfterProviderResult(Runnable runnable, GamebaseException error) {
        // Runs the mapping step whatever the provider logout returned.
        runnable.run();
    }

    private static void runAfterForcingProviderResult(Runnable runnable, GamebaseException error) {
        // Same as runAfterProviderResult, for the forced mapping path.
        runnable.run();
    }

    private void onForcingMappingProviderResult(final String providerName, GamebaseDataCallback callback, final Activity activity, final String userId, final String accessToken, final String forcingMappingKey, AuthProviderCredential authProviderCredential, GamebaseException error) {
        if (error != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            callback.onCallback(null, error);
            return;
        }

        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        // Continues with the provider's fresh credential and the forcing key captured by
        // addMappingForcibly.
        addMappingForciblyWithConfig(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, callback);
    }

    private void onLoginProviderResult(final String providerName, final GamebaseDataCallback completionHandler, final Map additionalInfo, final Activity activity, final AuthProviderCredential credential, final GamebaseException error) {
        if (error != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            completionHandler.onCallback(null, error);
            return;
        }

        AuthProviderConfiguration authProviderConfiguration = authManager.getProviderConfiguration(providerName);

        // The provider's credential parameters get ignore_already_logged_in when the caller asked
        // for it. Failure handling in loginWithIdPCredential then keeps the existing session.
        Map<String, Object> params = credential.getParameters();
        if (isIgnoreAlreadyLoggedInOption(additionalInfo)) {
            params.put("ignore_already_logged_in", Boolean.TRUE);
        }

        loginWithIdPCredential(activity, authProviderConfiguration, new AuthProviderCredential(params), completionHandler);
    }

    //login시에 ignoreAlreadyLoggedIn 처리
    private boolean isIgnoreAlreadyLoggedInOption(final Map additionalInfo) {
        // Example: {ignore_already_logged_in: true} gives true, while false, a missing key or a
        // null map gives false. The value must be a Boolean.
        if (additionalInfo != null && additionalInfo.containsKey("ignore_already_logged_in") && (Boolean) additionalInfo.get("ignore_already_logged_in")) {
            return true;
        }
        return false;
    }

    //loginWithCredential시에 ignoreAlreadyLoggedIn 처리
    private boolean isIgnoreAlreadyLoggedIn(final AuthProviderCredential credential) {
        // Same test as isIgnoreAlreadyLoggedInOption, applied to the credential's entries.
        if (credential != null && credential.containsKey("ignore_already_logged_in") && (Boolean) credential.get("ignore_already_logged_in")) {
            return true;
        }
        return false;
    }

    private boolean isLoggedInWithCredential(final AuthProviderCredential credential) {
        // True only for an add-on login: a user id exists and the credential asks to ignore the
        // existing login.
        if (!StringUtil.isEmpty(Gamebase.getUserID()) && isIgnoreAlreadyLoggedIn(credential)) {
            return true;
        }
        return false;
    }

    private void onLoginWithGuest(final String providerName, final AuthToken token, final String thirdIdPCode) {
        String lastLoggedInProviderName = this.lastLoggedInProviderName;
        // When the session is a guest login, a successful mapping makes the mapped provider the
        // last logged-in provider and stores the returned token.
        if (!StringUtil.isEmpty(lastLoggedInProviderName) && lastLoggedInProviderName.equalsIgnoreCase(PROVIDER_GUEST)) {
            onLoginSuccess(providerName, token, thirdIdPCode);
        }

        AuthToken authToken = getAuthToken();
        // In every case the returned mapping list is copied onto the current token.
        authToken.setAuthMappingList(token.getAuthMappingList());
    }

    private AuthMappingApi.AddMappingCallback createAddMappingListener(final String providerName, final String thirdIdPCode, final GamebaseDataCallback<AuthToken> callback) {
        // Listener shared by credential, forced and ticket mapping. Success updates the session
        // through onLoginWithGuest, and failure passes the token and error on.
        return new AuthMappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(final AuthToken token) {
                onLoginWithGuest(providerName, token, thirdIdPCode);
                callback.onCallback(token, null);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + error.getCode());
                callback.onCallback(token,error);
            }
        };
    }

    private void onAddMappingSuccess(Activity activity, final String providerName, final AuthToken token) {
        // Used after removeMapping. Only the mapping list changes and the token is not saved
        // again; then the provider is logged out.
        AuthToken authToken = getAuthToken();
        authToken.setAuthMappingList(token.getAuthMappingList());

        authManager.logoutProvider(activity, providerName, null);
    }

    private void notifyAuthListeners(final AuthToken token, final String providerName) {
        notifyAuthListeners(token, providerName, null);
    }

    private void notifyAuthListeners(final AuthToken token, final String providerName, final String thirdIdPCode) {
        // Only listeners that implement IdpTokenCallback are told. Others in the set are skipped.
        for (AuthCallback listener : authListeners) {
            if (listener instanceof IdpTokenCallback) {
                ((IdpTokenCallback) listener).onAuthToken(token, providerName, thirdIdPCode);
            }
        }
    }

    private void onLoginSuccess(final String providerName, final AuthToken token, final String thirdIdPCode) {
        // Order: stored provider and code first, then the token and its preference copy, then
        // listeners. A listener therefore sees the stored state already updated.
        setLastLoggedInProvider(providerName, thirdIdPCode);
        setAuthToken(token);
        notifyAuthListeners(token, providerName, thirdIdPCode);
    }

    private void onLoginSucceeded(final String providerName, final AuthToken token) {
        // Passes no third IdP code, so the stored code is left as it was and listeners receive
        // null.
        setLastLoggedInProvider(providerName, null);
        setAuthToken(token);
        notifyAuthListeners(token, providerName);
    }

    private void showBanPopup(Activity activity, GamebaseException exception, final GamebaseDataCallback<AuthToken> callback) {
        // The popup shows only when it was enabled at initialize and the error parses into
        // BanInfo. The callback then fires after the popup closes; otherwise it fires at once. The
        // data is null either way.
        BanInfo info = BanInfo.from(exception);

        if (banPopupEnabled && banPopup != null && info != null) {
            banPopup.show(activity, info, () -> notifyDataCallback(callback, exception));
        } else {
            callback.onCallback(null, exception);
        }
    }

    private static void notifyDataCallback(final GamebaseDataCallback callback, final GamebaseException error) {
        callback.onCallback(null, error);
    }

    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        // Null when nothing has been stored yet.
        return PreferencesUtil.getString(KEY_LAST_LOGGED_IN_PROVIDER, null);
    }

    private static String loadLastLoggedInThirdIdPCode() {
        Logger.d(TAG, "loadLastLoggedInThirdIdPCode()");
        return PreferencesUtil.getEncryptedString(KEY_LAST_LOGGED_IN_THIRD_IDP_CODE, null);
    }

    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");
        // Read as a plain string. An empty or missing value yields a new AuthGamebaseToken instead
        // of null.
        String gamebaseTokenJson = PreferencesUtil.getString(KEY_AUTH_TOKEN, null);
        Logger.i(TAG, "Gamebase token from preference: " + maskSecret(gamebaseTokenJson));

        if (!StringUtil.isEmpty(gamebaseTokenJson)) {
            return ValueObject.fromJson(gamebaseTokenJson, AuthGamebaseToken.class);
        } else {
            return new AuthGamebaseToken();
        }
    }

    private static void saveGamebaseToken(final AuthGamebaseToken gamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");
        // Stored unencrypted, unlike the third IdP code.
        PreferencesUtil.putString(KEY_AUTH_TOKEN, gamebaseToken.toJsonString());
    }

    private static class InstanceHolder {
        private static final GamebaseAuth instance = new GamebaseAuth();
    }
}
