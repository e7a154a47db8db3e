/*
 * Sends launching requests over the web socket, parses the answer into LaunchingInfo on the socket
 * thread, then on the main thread stores it, tells the listeners and hands it to the caller.
 * requestLaunchingInfo can chain the status popup and then the notice popup before its callback;
 * requestLaunchingStatus skips the popups but still updates the stored info. Each request carries
 * the user ID from the most recent auth token. Activity results must be forwarded through
 * onActivityResult so the popups can complete.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingFailedListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.websocket.SocketRequest;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the server for the launching information, keeps it, tells the launching listeners and,
 * when enabled, shows the launching status and notice popups before answering.
 */
public final class LaunchingManager implements IdpTokenCallback {
    private static final String DOMAIN = "com.pridalio.android.gamebase.LaunchingManager";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final LaunchingManager INSTANCE = new LaunchingManager();

    /**
     * A copy-on-write set lets onLaunchingResponse iterate while listeners are added or cleared.
     */
    private final Set<LaunchingInfoListener> listeners = new CopyOnWriteArraySet<>();
    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticePopup noticePopup = new NoticePopup();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a value written on one thread, by the main-thread response handling or by
     * onAuthToken, is seen by getters and request building on other threads.
     */
    private volatile LaunchingInfo launchingInfo;
    private volatile LaunchingStatus launchingStatus;
    private volatile String userId;
    private boolean statusPopupEnabled;
    private GamebaseInternalReport internalReport;

    private LaunchingManager() {
    }

    public static LaunchingManager getInstance() {
        return INSTANCE;
    }

    public void setLaunchingStatusPopupEnabled(boolean enabled) {
        statusPopupEnabled = enabled;
    }

    public void addListener(LaunchingInfoListener listener) {
        listeners.add(listener);
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    /**
     * Only the listeners are removed; the stored launching info and status stay.
     */
    public void clear() {
        listeners.clear();
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public LaunchingStatus getLaunchingStatus() {
        return launchingStatus;
    }

    /** The app key of a service ("iap", "push") from the launching information. */
    public String getAppKey(String name) {
        // Null before the first successful response, when the info has no app key map, or when the
        // name is not in it.
        Map<String, String> appKeys = launchingInfo == null ? null : launchingInfo.getAppKeys();
        return appKeys == null ? null : appKeys.get(name);
    }

    /** Whether the launching information puts the app in the sandbox. */
    public boolean isSandbox() {
        // False until launching info has been received.
        return launchingInfo != null && launchingInfo.isSandbox();
    }

    public void requestLaunchingInfo(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        request((info, error) -> {
            if (error != null) {
                callback.onCallback(null, error);
            } else if (statusPopupEnabled && activity != null) {
                // showNotice runs only from the status popup's completion, so the callback comes
                // after both popups.
                statusPopup.showLaunchingStatus(activity, info, () -> showNotice(activity, info, callback));
            } else {
                callback.onCallback(info, null);
            }
        });
    }

    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        // On failure the info is null, so a null status is handed on together with the error.
        request((info, error) -> callback.onCallback(info == null ? null : info.getStatus(), error));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticePopup.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthToken(AuthToken authToken, String providerName, String thirdIdPCode) {
        // A null token clears the ID, so later requests send a null userId.
        userId = authToken == null ? null : authToken.getUserId();
    }

    /** A notice newer than the last one shown is shown once before the answer. */
    private void showNotice(Activity activity, LaunchingInfo info, GamebaseDataCallback<LaunchingInfo> callback) {
        LaunchingNoticeInfo notice = info.getNotice();
        // The timestamp of the last notice shown is kept as a string; the "0" default lets any
        // notice with a positive timestamp show the first time.
        long lastChecked = Long.parseLong(PreferencesUtil.getString(StorageKeys.launchingLastCheckedNoticeTime, "0"));
        // With 1000 stored and a notice stamped 1500, the notice is shown and 1500 is stored; the
        // same notice is then not greater and is skipped next time.
        if (notice != null && notice.getTimestamp() > lastChecked) {
            // Stored before the popup opens, so the notice counts as seen however the popup ends.
            PreferencesUtil.putString(StorageKeys.launchingLastCheckedNoticeTime, String.valueOf(notice.getTimestamp()));
            noticePopup.show(activity, notice, () -> callback.onCallback(info, null));
        } else {
            callback.onCallback(info, null);
        }
    }

    /** Sends one launching request; the answer is kept, told to the listeners and then handed on the main thread. */
    private void request(final GamebaseDataCallback<LaunchingInfo> callback) {
        // The request is built now, so the user ID and system info are read at send time.
        GamebaseWebSocketManager.getInstance().request(new LaunchingRequest(userId), (requestInfo, response, exception) -> {
            LaunchingInfo info = null;
            GamebaseException error = exception;
            // A transport exception is kept as is, a failed result becomes an error with its code
            // and message, and only a successful response is parsed.
            if (error == null && !response.isSuccessful()) {
                error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999,
                        "launching server error " + response.getResultCode() + " : " + response.getResultMessage());
            } else if (error == null) {
                try {
                    info = ValueObject.fromJson(response.getJsonString(), LaunchingInfo.class);
                } catch (Exception e) {
                    // A parse failure becomes an error; String.valueOf turns a null exception
                    // message into "null".
                    error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4, String.valueOf(e.getMessage()), e);
                }
            }
            final LaunchingInfo result = info;
            final GamebaseException resultError = error;
            // Posting moves the storing, the listeners and the callback to the main thread, so
            // none of them runs on the socket thread.
            mainHandler.post(() -> onLaunchingResponse(result, resultError, callback));
        });
    }

    private void onLaunchingResponse(LaunchingInfo info, GamebaseException error, GamebaseDataCallback<LaunchingInfo> callback) {
        if (error != null) {
            for (LaunchingInfoListener listener : listeners) {
                // On failure only listeners that implement LaunchingFailedListener are told; the
                // other listeners hear nothing.
                if (listener instanceof LaunchingFailedListener) {
                    ((LaunchingFailedListener) listener).onGetLaunchingFailed(error);
                }
            }
            callback.onCallback(null, error);
            return;
        }
        // Stored before the listeners run, so a listener that calls getLaunchingInfo sees the new
        // value.
        launchingInfo = info;
        launchingStatus = info.getStatus();
        for (LaunchingInfoListener listener : listeners) {
            listener.onLaunchingInfoUpdate(info);
        }
        callback.onCallback(info, null);
    }

    private static final class LaunchingRequest extends SocketRequest {
        LaunchingRequest(String userId) {
            super("launching", "getLaunching", GamebaseSystemInfo.getInstance().getServerApiVersion(),
                    GamebaseSystemInfo.getInstance().getAppId(), null, 0);
            GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
            // The app ID goes both to the request header arguments above and into the parameters.
            putParameter("appId", info.getAppId());
            putParameter("clientVersion", info.getAppVersion());
            putParameter("storeCode", info.getStoreCode());
            putParameter("zoneType", info.getZoneType());
            putParameter("osCode", info.getOsCodeForGamebaseServer());
            putParameter("deviceModel", info.getDeviceModel());
            // The empty string when the SIM country is unknown.
            putParameter("usimCountryCode", info.getCountryCodeOfUSIM());
            putParameter("deviceCountryCode", info.getCountryCodeOfDevice());
            putParameter("displayLanguage", info.getDisplayLanguageCode());
            putParameter("sdkVersion", GamebaseVersion.SDK_VERSION);
            putParameter("userId", userId);
        }
    }
}
