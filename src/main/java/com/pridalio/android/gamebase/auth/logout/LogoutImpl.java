/*
 * Sends a LogoutRequest over the web socket and reports one result through the callback: the
 * transport error if there is one, an error built from an unsuccessful reply, or else null.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Ends the Gamebase session of the user on the server.
 */
public final class LogoutImpl implements Logoutable {

    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.logout.Logout";

    private final GamebaseWebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    public LogoutImpl(GamebaseWebSocketManager webSocket, String serverApiVersion, String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void logout(String userId, String accessToken, GamebaseCallback callback) {
        Logger.d("AuthLogout", "logout()");
        webSocket.request(new LogoutRequest(userId, accessToken, serverApiVersion, appId), (requestInfo, response, error) -> {
            // A transport error takes precedence. A reply that arrived but failed becomes an
            // AuthErrors error whose code depends on the result code; for example, 403 gives 7.
            if (error == null && !response.isSuccessful()) {
                error = AuthErrors.createError(DOMAIN, "logout", response);
            }
            // The callback is called without a null check, so callers must pass one.
            callback.onCallback(error);
        });
    }
}
