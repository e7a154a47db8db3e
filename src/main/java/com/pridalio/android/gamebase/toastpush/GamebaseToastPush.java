/*
 * Sends push requests over the shared web socket, each stamped with the current user id, access
 * token and push type. registerPush sends this device's token with the user's agreements, device
 * country and time zone. queryTokenInfo reads the stored token info back, and queryPush narrows
 * that to the agreements. Results always reach callbacks on the main thread.
 */
package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhncloud.android.push.NhnCloudPush;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;
import com.pridalio.android.gamebase.websocket.SocketRequest;

import java.util.TimeZone;

/**
 * The push module: registers this device's push token with the user's agreements on the server
 * and reads them back.
 */
public final class GamebaseToastPush {
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush";

    private final Activity activity;
    private final String pushType;
    private final GamebaseToastPushInitSettings settings;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GamebaseInternalReport internalReport;

    public GamebaseToastPush(Activity activity, String pushType, GamebaseToastPushInitSettings settings) {
        this.activity = activity;
        this.pushType = pushType;
        this.settings = settings;
    }

    /** Nothing to set up with the stand-in push service; null means ready. */
    public GamebaseException initialize() {
        // Always returns null; nothing here can fail.
        return null;
    }

    public void clear() {
        // Only drops the report; the settings and push type stay.
        internalReport = null;
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    void registerPush(Activity activity, PushConfiguration configuration, GamebaseNotificationOptions options, GamebaseCallback callback) {
        if (options != null) {
            // Options are stored before the request goes out, so they are kept even if the
            // registration then fails.
            PushUtil.setNotificationOptions(activity, options);
        }
        PushRequest request = new PushRequest("registerToken");
        // The token is asked from NhnCloudPush each time registerPush runs.
        request.putParameter("token", NhnCloudPush.registerToken(activity));
        request.putParameter("appKey", settings.getAppKey());
        request.putParameter("pushEnabled", configuration.isPushEnabled());
        request.putParameter("adAgreement", configuration.isAdAgreement());
        request.putParameter("adAgreementNight", configuration.isAdAgreementNight());
        request.putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        // The device's time zone ID, such as "Europe/Paris".
        request.putParameter("timezone", TimeZone.getDefault().getID());
        GamebaseWebSocketManager.getInstance().request(request, (requestInfo, response, exception) -> {
            // A transport exception wins. Otherwise serverError gives null on success, or a code
            // 9999 error such as "push server error 401 : ...".
            GamebaseException error = exception != null ? exception : serverError(response);
            mainHandler.post(() -> callback.onCallback(error));
        });
    }

    void queryTokenInfo(GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        GamebaseWebSocketManager.getInstance().request(new PushRequest("queryToken"), (requestInfo, response, exception) -> {
            GamebaseException error = exception != null ? exception : serverError(response);
            GamebasePushTokenInfo info = null;
            if (error == null) {
                // A reply that does not parse into GamebasePushTokenInfo becomes a code 4 error
                // with no info. The error carries the parse message, or the text "null" when there
                // is none.
                try {
                    info = ValueObject.fromJson(response.getJsonString(), GamebasePushTokenInfo.class);
                } catch (Exception e) {
                    error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4, String.valueOf(e.getMessage()), e);
                }
            }
            // Final copies are needed because error and info are reassigned above, and a lambda
            // can only capture effectively final locals.
            final GamebasePushTokenInfo result = info;
            final GamebaseException resultError = error;
            mainHandler.post(() -> callback.onCallback(result, resultError));
        });
    }

    void queryPush(GamebaseDataCallback<PushConfiguration> callback) {
        // Passes only the agreement part on; when no info came back, the configuration is null and
        // the error goes on as it is.
        queryTokenInfo((info, error) -> callback.onCallback(info == null ? null : info.getAgreement(), error));
    }

    private static GamebaseException serverError(ServerResponse response) {
        return response.isSuccessful() ? null : GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999,
                "push server error " + response.getResultCode() + " : " + response.getResultMessage());
    }

    /**
     * As an inner class it takes the push type from this module, while the access token and user
     * id are read when the request is built.
     */
    private final class PushRequest extends SocketRequest {
        PushRequest(String apiId) {
            super("push", apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                    GamebaseSystemInfo.getInstance().getAppId(), GamebaseCore.AuthHelper.getAccessToken(), 0);
            putParameter("userId", Gamebase.getUserID());
            putParameter("pushType", pushType);
        }
    }
}
