/*
 * Sends account-mapping requests over the shared web socket and turns each reply into a callback.
 * Each public method checks its required arguments and builds a request stamped with the server
 * API version and app id given at construction. It then passes a lambda that routes the reply to a
 * matching static handler. The handlers share one order: parse an AuthToken from the body, then
 * report a transport error, then a non-successful status, then a missing token, and only then
 * success. The instance holds nothing but the three constructor values, so calls do not depend on
 * each other's order.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.AddMappingWithTicketRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ObjectValidator;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;

public final class AuthMappingImpl implements AuthMappingApi {

    /**
     * Transport shared by all four requests; replies come back through the lambdas handed to its
     * request method.
     */
    private final GamebaseWebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    /**
     * All three values are stored as given; serverApiVersion and appId are passed into every
     * request object built later.
     */
    public AuthMappingImpl(GamebaseWebSocketManager webSocket, String serverApiVersion, String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;

    }

    @Override
    public void requestAddMapping(final String userId, final String accessToken,
            final AuthProviderConfiguration providerConfiguration,
            final AuthProviderCredential providerCredential,
            final AddMappingCallback callback) {
        Logger.d("AuthMapping", "requestAddMapping()");

        // Only userId, the configuration and the credential are checked here; accessToken goes
        // into the request as given.
        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(providerConfiguration, "providerConfiguration");
        ObjectValidator.checkNotNull(providerCredential, "providerCredential");

        // requestAddMappingForcibly passes true in this position and adds forcingMappingKey, so
        // this flag separates the two kinds of AddMappingRequest.
        AddMappingRequest requestData = new AddMappingRequest(
                userId, accessToken, false, providerConfiguration, providerCredential, serverApiVersion, appId);
        // The caller's callback is invoked from handleAddMappingResult once the web socket hands
        // back its reply or error.
        webSocket.request(requestData, (requestInfo, response, error) -> handleAddMappingResult(callback, requestInfo, response, error));
    }

    @Override
    public void requestAddMappingForcibly(final String userId, final String accessToken,
            final String forcingMappingKey,
            final AuthProviderConfiguration providerConfiguration,
            final AuthProviderCredential providerCredential,
            final AddMappingCallback callback) {
        Logger.d("AuthMapping", "requestAddMapping forcibly()");

        ObjectValidator.checkNotNull(userId, "userId");
        // The key is required because this path builds the AddMappingRequest variant that carries
        // it, while configuration and credential may be absent.
        ObjectValidator.checkNotNull(forcingMappingKey, "forcingMappingKey");
        // providerConfiguration and providerCredential are allowed to be a null.
        AddMappingRequest requestData = new AddMappingRequest(userId, accessToken, true,
                forcingMappingKey, providerConfiguration, providerCredential, serverApiVersion, appId);

        // Replies go to handleForcedAddMappingResult, which differs from the plain handler only in
        // its log text.
        webSocket.request(requestData, (requestInfo, response, error) -> {
            handleForcedAddMappingResult(callback, requestInfo, response, error);
        });
    }

    @Override
    public void requestAddMappingWithTicket(String userId, String accessToken, ForcingMappingTicket forcingMappingTicket, AddMappingCallback callback) {
        Logger.d("AuthMapping", "requestAddMapping forcibly()");

        ObjectValidator.checkNotNull(userId, "userId");
        // Unlike the other two add variants, this one also requires the current user's
        // accessToken.
        ObjectValidator.checkNotNull(accessToken, "currentUserAccessToken");
        // The ticket's key, idPCode and mapped user token are each required, and the ticket itself
        // is dereferenced here, so it must be non-null.
        ObjectValidator.checkNotNull(forcingMappingTicket.forcingMappingKey, "forcingMappingKey");
        ObjectValidator.checkNotNull(forcingMappingTicket.idPCode, "idPCode");
        ObjectValidator.checkNotNull(forcingMappingTicket.accessToken, "mappedUserAccessToken");
        // The whole ticket goes into AddMappingWithTicketRequest; no provider configuration or
        // credential is needed on this path.
        AddMappingWithTicketRequest requestData = new AddMappingWithTicketRequest(userId, accessToken,
                forcingMappingTicket, serverApiVersion, appId);

        webSocket.request(requestData, (requestInfo, response, error) -> handleTicketAddMappingResult(callback, requestInfo, response, error));
    }

    @Override
    public void requestRemoveMapping(String providerName, String userId, String accessToken, RemoveMappingCallback callback) {
        Logger.d("AuthMapping", "requestRemoveMapping()");

        // All three arguments are required for removal, including accessToken.
        ObjectValidator.checkNotNull(providerName, "providerName");
        ObjectValidator.checkNotNull(userId, "userId");
        ObjectValidator.checkNotNull(accessToken, "accessToken");

        RemoveMappingRequest requestData = new RemoveMappingRequest(
                providerName, userId, accessToken, serverApiVersion, appId);

        // Removal replies go to handleRemoveMappingResult, which, like the add handlers, needs a
        // token in a successful reply.
        webSocket.request(requestData, ((requestInfo, response, error) -> handleRemoveMappingResult(callback, requestInfo, response, error)));
    }

    /**
     * Shared shape of the four mapping result handlers. The body is parsed before error is
     * checked, so failure callbacks also get a token when the server sent one. A null response or
     * an unparsable body is swallowed by the catch and leaves authToken null, which fails a
     * successful response with code 4.
     */
    private static void handleAddMappingResult(AddMappingCallback callback,
            RequestInfo requestInfo, ServerResponse response, GamebaseException error) {

        AuthToken authToken = null;
        try {
            String responseBody = response.getBody();
            authToken = ValueObject.fromJson(responseBody, AuthToken.class);
        } catch (Exception e) {
            Logger.v("AuthMapping", e.getMessage());
        }

        // An error from request takes precedence over any response status.
        if (error != null) {
            callback.onFailure(authToken, error);
            return;
        }

        // Reached only when error is null, so from here on a response is expected to be present.
        ObjectValidator.checkNotNull(response, "response");
        // A reply that arrived but reports a non-successful status becomes an error that
        // AuthErrors builds from that response. It is still paired with whatever token was parsed.
        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthMapping", "Request addMapping failed (" + body + ")");

            callback.onFailure(authToken,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response));
            return;
        }

        // A successful response whose body gives no token is reported as code 4.
        if (authToken == null) {
            // The token argument is null here by construction, since this branch runs only when
            // parsing produced nothing.
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 4));
            return;
        }

        Logger.d("AuthMapping", "Request addMapping successful");
        Logger.i("AuthMapping", "authToken: " + authToken.toString());
        // Success is reported only with a non-null token, so onSuccess callers need not check for
        // null.
        callback.onSuccess(authToken);
    }

    /**
     * Same sequence as handleAddMappingResult, but the log messages name the forced request. The
     * error passed back is still created under the addMapping name.
     */
    private static void handleForcedAddMappingResult(AddMappingCallback callback,
            RequestInfo requestInfo, ServerResponse response, GamebaseException error) {

        AuthToken authToken = null;
        try {
            String responseBody = response.getBody();
            authToken = ValueObject.fromJson(responseBody, AuthToken.class);
        } catch (Exception e) {
            Logger.v("AuthMapping", e.getMessage());
        }

        if (error != null) {
            callback.onFailure(authToken, error);
            return;
        }

        // As in the plain handler, this check is reached only when no transport error was
        // reported.
        ObjectValidator.checkNotNull(response, "response");
        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthMapping", "Request addMappingForcibly failed (" + body + ")");

            callback.onFailure(authToken,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response));
            return;
        }

        if (authToken == null) {
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 4));
            return;
        }

        Logger.d("AuthMapping", "Request addMappingForcibly successful");
        Logger.i("AuthMapping", "authToken: " + authToken.toString());
        callback.onSuccess(authToken);
    }

    /**
     * Ticket replies follow the same sequence, and use the same log texts and error name, as
     * handleAddMappingResult, so the logs read identically for both paths.
     */
    private static void handleTicketAddMappingResult(AddMappingCallback callback,
            RequestInfo requestInfo, ServerResponse response, GamebaseException error) {

        AuthToken authToken = null;
        try {
            String responseBody = response.getBody();
            authToken = ValueObject.fromJson(responseBody, AuthToken.class);
        } catch (Exception e) {
            Logger.v("AuthMapping", e.getMessage());
        }

        if (error != null) {
            callback.onFailure(authToken, error);
            return;
        }

        ObjectValidator.checkNotNull(response, "response");
        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthMapping", "Request addMapping failed (" + body + ")");

            callback.onFailure(authToken,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response));
            return;
        }

        if (authToken == null) {
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 4));
            return;
        }

        Logger.d("AuthMapping", "Request addMapping successful");
        Logger.i("AuthMapping", "authToken: " + authToken.toString());
        callback.onSuccess(authToken);
    }

    /**
     * A removal reply must also contain an AuthToken to count as success; server failures are
     * created under the removeMapping name.
     */
    private static void handleRemoveMappingResult(RemoveMappingCallback callback,
            RequestInfo requestInfo, ServerResponse response, GamebaseException error) {

        AuthToken authToken = null;
        try {
            String responseBody = response.getBody();
            authToken = ValueObject.fromJson(responseBody, AuthToken.class);
        } catch (Exception e) {
            Logger.v("AuthMapping", e.getMessage());
        }

        // A transport error is reported first, together with any token the body yielded.
        if (error != null) {
            callback.onFailure(authToken, error);
            return;
        }

        ObjectValidator.checkNotNull(response, "response");
        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthMapping", "Request removeMapping failed (" + body + ")");

            callback.onFailure(authToken,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "removeMapping", response));
            return;
        }

        // A successful removal with no readable token is still reported as failure code 4.
        if (authToken == null) {
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 4));
            return;
        }

        Logger.d("AuthMapping", "Request removeMapping successful");
        Logger.i("AuthMapping", "authToken: " + authToken.toString());
        callback.onSuccess(authToken);
    }

}
