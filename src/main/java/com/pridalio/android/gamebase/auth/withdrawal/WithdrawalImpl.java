/*
 * Sends the three withdrawal requests over a shared web socket and turns each reply into a
 * callback result. The server API version and app id are fixed at construction, while the user id
 * and token come with each call. withdraw and cancelTemporaryWithdrawal go through send, which
 * reports only an error or null. requestTemporaryWithdrawal also parses the reply body into a
 * TemporaryWithdrawalInfo.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.TemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.protocol.ServerResponse;
import com.pridalio.android.gamebase.websocket.SocketRequest;

/**
 * Withdraws the user for good, or for a grace period that can be cancelled.
 */
public final class WithdrawalImpl implements Withdrawable, TemporaryWithdrawable {

    private static final String TAG = "AuthWithdrawal";
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.Withdrawal";

    private final GamebaseWebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;

    public WithdrawalImpl(GamebaseWebSocketManager webSocket, String serverApiVersion, String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void withdraw(String userId, String accessToken, GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");
        send(new WithdrawRequest(userId, accessToken, serverApiVersion, appId), "withdraw", callback);
    }

    @Override
    public void requestTemporaryWithdrawal(String userId, String accessToken, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        Logger.d(TAG, "requestTemporaryWithdrawal()");
        webSocket.request(new TemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId), (requestInfo, response, error) -> {
            // A transport error or a failed response ends the call here, so the body is parsed
            // only from a successful reply.
            GamebaseException failure = checkResponse("temporaryWithdrawal", response, error);
            if (failure != null) {
                callback.onCallback(null, failure);
                return;
            }
            TemporaryWithdrawalInfo info;
            // A body that fails to parse becomes error 4, the invalid JSON format code, with the
            // parse exception as its cause. The callback then receives an error instead of the
            // exception escaping the socket callback.
            try {
                info = ValueObject.fromJson(response.getBody(), TemporaryWithdrawalInfo.class);
            } catch (Exception e) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, 4, e));
                return;
            }
            callback.onCallback(info, null);
        });
    }

    @Override
    public void cancelTemporaryWithdrawal(String userId, String accessToken, GamebaseCallback callback) {
        Logger.d(TAG, "cancelTemporaryWithdrawal()");
        send(new CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId), "cancelTemporaryWithdrawal", callback);
    }

    /**
     * Shared path for the calls whose callback takes only an error. checkResponse's result, null
     * on success, is passed on unchanged.
     */
    private void send(SocketRequest request, String apiName, GamebaseCallback callback) {
        webSocket.request(request, (requestInfo, response, error) -> callback.onCallback(checkResponse(apiName, response, error)));
    }

    /**
     * Returns the transport error if there is one, or null if the response succeeded. Otherwise it
     * logs the raw body at verbose level and returns an AuthErrors error for the named API.
     * apiName also labels the log line, for example "Request withdraw failed (...)".
     */
    private static GamebaseException checkResponse(String apiName, ServerResponse response, GamebaseException error) {
        if (error != null || response.isSuccessful()) {
            return error;
        }
        Logger.v(TAG, "Request " + apiName + " failed (" + response.getBody() + ")");
        return AuthErrors.createError(DOMAIN, apiName, response);
    }
}
