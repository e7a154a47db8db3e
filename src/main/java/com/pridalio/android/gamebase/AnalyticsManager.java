/*
 * Sends analytics over the websocket for whichever user onAuthToken last reported. onAuthToken
 * stores the user id and access token, and clear drops them. Each AnalyticsRequest copies both
 * values when it is built, and send refuses to go out while the user id is missing.
 * setGameUserData turns the data's map into request parameters, and traceLevelUp sends the level
 * and its time. A transport exception or an unsuccessful reply becomes an internal report named
 * "AnalyticsManager." plus the API id.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.SocketRequest;

import java.util.Map;

/**
 * Keeps the game user data and sends it, and each level-up, to the server for the logged-in user.
 */
public final class AnalyticsManager implements IdpTokenCallback {
    private static final String TAG = "AnalyticsManager";

    private final GamebaseWebSocketManager webSocket;
    /**
     * Written by onAuthToken and clear and read by send and AnalyticsRequest, possibly on other
     * threads; volatile makes each write visible to those readers.
     */
    private volatile GameUserData gameUserData;
    private volatile String userId;
    private volatile String accessToken;
    private GamebaseInternalReport internalReport;

    public AnalyticsManager(GamebaseWebSocketManager webSocket) {
        this.webSocket = webSocket;
    }

    /** The requests read the app facts from GamebaseSystemInfo, so nothing is kept here. */
    public void initialize(GamebaseConfiguration configuration) {
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    public void clear() {
        gameUserData = null;
        userId = null;
        accessToken = null;
    }

    public GameUserData getGameUserData() {
        return gameUserData;
    }

    public void setGameUserData(GameUserData userData) {
        // Stored before sending, so getGameUserData returns it even when send drops the request
        // because nobody is logged in.
        gameUserData = userData;
        AnalyticsRequest request = new AnalyticsRequest("setGameUserData");
        for (Map.Entry<String, Object> entry : userData.toMap().entrySet()) {
            request.putParameter(entry.getKey(), entry.getValue());
        }
        send(request);
    }

    public void traceLevelUp(LevelUpData levelUpData) {
        AnalyticsRequest request = new AnalyticsRequest("traceLevelUp");
        request.putParameter("userLevel", levelUpData.getUserLevel());
        request.putParameter("levelUpTime", levelUpData.getLevelUpTime());
        send(request);
    }

    @Override
    public void onAuthToken(AuthToken authToken, String providerName, String thirdIdPCode) {
        // A null token nulls both fields, so every later send stops at the user-id check until a
        // new token arrives.
        userId = authToken == null ? null : authToken.getUserId();
        accessToken = authToken == null ? null : authToken.getAccessToken();
    }

    private void send(AnalyticsRequest request) {
        // An empty id counts as not logged in as well; the request is dropped with only a warning.
        if (userId == null || userId.isEmpty()) {
            Logger.w(TAG, request.getApiId() + " : not logged in, not sent");
            return;
        }
        webSocket.request(request, (requestInfo, response, exception) -> {
            // When both are present, the exception's text is preferred over the response's result
            // message as the reported reason.
            if (exception != null || !response.isSuccessful()) {
                GamebaseInternalReportKt.sendInternalReport("AnalyticsManager." + request.getApiId(),
                        exception != null ? exception.toString() : response.getResultMessage());
            }
        });
    }

    private final class AnalyticsRequest extends SocketRequest {
        AnalyticsRequest(String apiId) {
            // Category "analytics", then the API id, and server API version and app id taken from
            // GamebaseSystemInfo at build time; accessToken and userId are also read now, not at
            // send time.
            super("analytics", apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                    GamebaseSystemInfo.getInstance().getAppId(), accessToken, 0);
            putParameter("userId", userId);
        }
    }
}
