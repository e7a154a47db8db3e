/*
 * Fetches the image notice list over the web socket, drops the notices whose IDs are stored as
 * disabled in preferences, and queues the rest. showNext then opens one notice at a time, and the
 * close callback of each web view chains to the next one until the queue is empty. The scheme
 * handler acts on the query of each scheme URL. The queue is filled and drained in tasks posted to
 * the main thread; it is shared with closeImageNotices, and a new showImageNotice replaces any
 * notices still pending.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.websocket.SocketRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows the server's image notices one after another in web views, leaving out the ones the user
 * turned off. A notice page talks back through the scheme {@value #SCHEME}:
 * {@code ?action=click&payload=...} goes to the event callback, {@code ?action=disable} turns the
 * notice off for good and closes it, {@code ?action=close} closes it. The close callback runs once
 * every notice is closed.
 */
public final class ImageNoticeManager {
    private static final String DOMAIN = "com.pridalio.android.gamebase.ImageNoticeManager";
    static final String SCHEME = "gamebaseimagenotice://";

    private final GamebaseWebSocketManager webSocket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<JSONObject> queue = new ArrayList<>();

    public ImageNoticeManager(GamebaseWebSocketManager webSocket) {
        this.webSocket = webSocket;
    }

    public void showImageNotice(Activity activity, ImageNoticeConfiguration configuration,
                                GamebaseCallback closeCallback, GamebaseDataCallback<String> eventCallback) {
        webSocket.request(new ImageNoticeRequest(), (requestInfo, response, exception) -> {
            // A transport exception is passed on unchanged; otherwise a failed response becomes a
            // new error carrying its result code and message, and a successful one leaves error
            // null.
            GamebaseException error = exception != null || response.isSuccessful() ? exception
                    : GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999,
                    "image notice server error " + response.getResultCode() + " : " + response.getResultMessage());
            // The array is read on the socket thread before posting. A missing "imageNotices"
            // array gives null, which is handled like an empty list, so the close callback then
            // fires at once with no error.
            JSONArray notices = error == null ? response.getJsonObject().optJSONArray("imageNotices") : null;
            mainHandler.post(() -> {
                if (error != null) {
                    closeCallback.onCallback(error);
                    return;
                }
                List<String> disabled = disabledIds();
                // Drops notices still pending from an earlier call.
                queue.clear();
                for (int i = 0; notices != null && i < notices.length(); i++) {
                    JSONObject notice = notices.optJSONObject(i);
                    // IDs are compared as strings, as disabledIds stores them; a notice without an
                    // ID uses optString's empty string and is kept unless "" was stored.
                    if (notice != null && !disabled.contains(notice.optString("imageNoticeId"))) {
                        queue.add(notice);
                    }
                }
                showNext(activity, closeCallback, eventCallback);
            });
        });
    }

    public void closeImageNotices(Activity activity) {
        queue.clear();
        Gamebase.WebView.closeWebView(activity);
    }

    private void showNext(Activity activity, GamebaseCallback closeCallback, GamebaseDataCallback<String> eventCallback) {
        // Reached when nothing was left after filtering or the last notice has closed; a null
        // error signals success.
        if (queue.isEmpty()) {
            closeCallback.onCallback(null);
            return;
        }
        // The notice is removed before it opens, so it cannot be shown twice even if its close
        // callback comes early.
        JSONObject notice = queue.remove(0);
        // The next notice opens once the web view manager has finished closing this one.
        Gamebase.WebView.showWebView(activity, notice.optString("url"),
                GamebaseWebViewConfiguration.newBuilder().setAutoCloseByCustomScheme(false).build(),
                error -> mainHandler.post(() -> showNext(activity, closeCallback, eventCallback)),
                Collections.singletonList(SCHEME),
                (scheme, error) -> onScheme(activity, notice.optString("imageNoticeId"), scheme, eventCallback));
    }

    private void onScheme(Activity activity, String id, String scheme, GamebaseDataCallback<String> eventCallback) {
        Uri uri = Uri.parse(scheme);
        String action = uri.getQueryParameter("action");
        if ("click".equals(action)) {
            // A missing payload is handed to the event callback as null.
            eventCallback.onCallback(uri.getQueryParameter("payload"), null);
        } else if ("disable".equals(action) || "close".equals(action)) {
            if ("disable".equals(action)) {
                List<String> disabled = disabledIds();
                disabled.add(id);
                // Read, append and write back the comma list: stored "12,40" plus ID "7" becomes
                // "12,40,7". Repeats are not removed.
                PreferencesUtil.putString(StorageKeys.imageNoticeDisableIdList, String.join(",", disabled));
            }
            // Closing triggers the web view's close callback in showNext, which opens the next
            // queued notice.
            Gamebase.WebView.closeWebView(activity);
        }
    }

    private static List<String> disabledIds() {
        String stored = PreferencesUtil.getString(StorageKeys.imageNoticeDisableIdList, "");
        // Empty storage gives an empty list, since splitting "" would give [""]. The copy into an
        // ArrayList makes the list growable, because onScheme adds to it.
        return stored.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split(",")));
    }

    private static final class ImageNoticeRequest extends SocketRequest {
        ImageNoticeRequest() {
            // Built at request time, so it reads the current API version, app ID, user ID and
            // language.
            super("imageNotice", "getImageNotices", GamebaseSystemInfo.getInstance().getServerApiVersion(),
                    GamebaseSystemInfo.getInstance().getAppId(), null, 0);
            putParameter("userId", Gamebase.getUserID());
            putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        }
    }
}
