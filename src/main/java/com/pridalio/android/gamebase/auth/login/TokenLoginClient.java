/*
 * Implements the login contract over the Gamebase WebSocket manager. Each request method checks
 * its required arguments, builds a request object carrying the constructor's server API version
 * and app id, and sends it. A lambda routes each reply to a static handler that parses the body
 * into an AuthToken before deciding between success and failure. Token login tells apart transport
 * failures, empty responses and server rejections, each with its own clear and reset flags, while
 * IdP login only tells transport failure from server rejection.
 */
package com.pridalio.android.gamebase.auth.login;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ObjectValidator;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;

import java.util.Map;

public final class TokenLoginClient implements AuthLoginApi {

    private final GamebaseWebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    /**
     * The API version and app id are copied into every request this client builds.
     */
    public TokenLoginClient(GamebaseWebSocketManager webSocket, String serverApiVersion, String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }
    
    /**
     * Checks the provider name and payload token, then sends a token login whose reply goes to
     * onTokenLoginResponse.
     */
    @Override
    public void requestTokenLogin(final String providerName, final String headerAccessToken, final String payloadAccessToken, final String subCode, final Map<String, Object> authExtraParams, final TokenLoginCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");

        ObjectValidator.checkNotNull(providerName, "providerName");
        ObjectValidator.checkNotNull(payloadAccessToken, "accessToken");

        // 서버 요청 생성
        TokenLoginRequest request = new TokenLoginRequest(
                providerName, headerAccessToken, payloadAccessToken, subCode, authExtraParams, serverApiVersion, appId);

        // 서버 요청
        webSocket.request(request, (requestInfo, response, gamebaseException) -> onTokenLoginResponse(callback, requestInfo, response, gamebaseException));
    }

    /**
     * Parses the body before looking at the outcome, so even failures carry whatever token the
     * server returned. A null response makes getBody throw inside the try, which leaves the token
     * null.
     */
    private static void onTokenLoginResponse(final TokenLoginCallback callback, final RequestInfo requestInfo, final ServerResponse response, final GamebaseException gamebaseException) {
        AuthToken authToken;
        try {
            authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
            authToken = null;
        }

        // Transport failures pass shouldClearAuthToken true and shouldResetLoggedInProviderToNull
        // false.
        if (gamebaseException != null) {
            callback.onFailure(authToken, gamebaseException, CLEAR_AUTH_TOKEN, RESET_LOGGED_IN_PROVIDER);
        } else {
            // Neither an exception nor a response: reports error 3999, files an internal report
            // and fails with a null token and the transport-failure flags.
            if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!");
                GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        FULL_CLASS_NAME,
                        3999,
                        "GamebaseException is null but response is null, too!"
                );

                GamebaseInternalReportKt.sendInternalReport("AuthLogin.loginWithGamebaseAccessToken", "GamebaseException is null but response is null, too!",
                        error, null);
                callback.onFailure(null, error, CLEAR_AUTH_TOKEN, RESET_LOGGED_IN_PROVIDER);
            } else {
                // On a server rejection the response's issuance-error and bad-request flags fill
                // the shouldClearAuthToken and shouldResetLoggedInProviderToNull arguments.
                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getBody() + ")");
                    // An issuance error asks the caller to clear its token, and a bad request asks
                    // it to reset the logged-in provider.
                    boolean isIssuanceError = response.isIssuanceError();
                    boolean isBadRequest = response.isBadRequest();
                    callback.onFailure(authToken,
                            AuthErrors.createError(
                                    FULL_CLASS_NAME,
                                    "tokenLogin",
                                    response
                            ),
                            isIssuanceError,
                            isBadRequest);
                } else {
                    // Success is judged by the response flag alone; the parsed token is handed on
                    // as is.
                    Logger.d(TAG, "Request tokenLogin successful");
                    Logger.i(TAG, "authToken: " + authToken.toString());
                    callback.onSuccess(authToken);
                }
            }
        }
    }

    /**
     * Checks the configuration and credential, then sends an IdP login whose reply goes to
     * onIdpLoginResponse.
     */
    @Override
    public void requestIdpLogin(final AuthProviderConfiguration authProviderConfiguration, final AuthProviderCredential authProviderCredential, final IdpLoginCallback callback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");

        ObjectValidator.checkNotNull(authProviderConfiguration, "authProviderConfiguration");
        ObjectValidator.checkNotNull(authProviderCredential, "authProviderCredential");

        // 서버 요청 생성
        IdpLoginRequest request = new IdpLoginRequest(
            authProviderConfiguration,
            authProviderCredential,
            serverApiVersion,
            appId
        );

        // 서버 요청
        webSocket.request(request, (requestInfo, response, gamebaseException) -> onIdpLoginResponse(callback, requestInfo, response, gamebaseException));
    }

    /**
     * Parses first like the token login, but a null response without an exception throws from
     * checkNotNull instead of reaching onFailure.
     */
    private static void onIdpLoginResponse(
        final IdpLoginCallback callback,
        final RequestInfo requestInfo,
        final ServerResponse response,
        final GamebaseException gamebaseException
    ) {
        AuthToken authToken;
        try {
            authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
            authToken = null;
        }

        // A transport failure is passed on as is, together with any token that was parsed.
        if (gamebaseException != null) {
            callback.onFailure(authToken, gamebaseException);
        } else {
            ObjectValidator.checkNotNull(response, "response");
            // A server rejection is turned into an AuthErrors error for the idpLogin operation; no
            // flags are involved.
            if (!response.isSuccessful()) {
                Logger.v(TAG, "Request idpLogin failed (" + response.getBody() + ")");
                callback.onFailure(
                    authToken,
                    AuthErrors.createError(
                        FULL_CLASS_NAME,
                        "idpLogin",
                        response
                    )
                );
            } else {
                Logger.d(TAG, "Request idpLogin successful");
                Logger.i(TAG, "authToken: " + authToken.toString());
                callback.onSuccess(authToken);
            }
        }
    }

    /**
     * Log tag shared by both request paths.
     */
    public static final String TAG = "AuthLogin";
    /**
     * Error domain given to the errors created for empty responses and server rejections.
     */
    public static final String FULL_CLASS_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";
    
    /**
     * Flags passed on transport and empty-response failures: clear the stored token but keep the
     * logged-in provider.
     */
    public static final boolean CLEAR_AUTH_TOKEN = true;
    public static final boolean RESET_LOGGED_IN_PROVIDER = false;
}
