/*
 * Sends terms requests over the shared web socket, each built with the user id and access token
 * last given by onAuthToken, and hands replies back on the main thread. toResult compares the
 * server's terms with the last agreed sequence and version to decide whether agreement is needed.
 * showTermsView and updateTerms then save a new agreement in memory and in encrypted preferences.
 * clear drops the user id and token, so later requests go out without them.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.protocol.TermsCloseProtocol;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.websocket.SocketRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terms module: asks the server for the current terms, sends the user's answers, and keeps
 * the last agreed terms (sequence, version, answers) in the encrypted preferences.
 */
public final class GamebaseTerms extends LaunchingInfoListener implements IdpTokenCallback {
    private static final String DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms";

    private final GamebaseWebSocketManager webSocket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A value below zero means no agreement is known; isAgreed and toResult both read it.
     */
    private volatile int lastSeq;
    private volatile String lastVersion;
    private volatile String payload;
    private volatile String userId;
    private volatile String accessToken;
    private GamebaseInternalReport internalReport;

    public GamebaseTerms(GamebaseWebSocketManager webSocket, int lastSeq, String lastVersion, String payload) {
        this.webSocket = webSocket;
        this.lastSeq = lastSeq;
        this.lastVersion = lastVersion;
        this.payload = payload;
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    public void clear() {
        userId = null;
        accessToken = null;
    }

    /** True once the user has agreed to some terms. */
    boolean isAgreed() {
        // Example: a saved sequence of 0 counts as agreed, while -1 does not.
        return lastSeq >= 0;
    }

    /**
     * Shows the current terms in a web view unless the user agreed to them already (forceShow
     * shows them anyway). The page closes itself through the terms-close scheme when the user
     * agrees; only that close records the agreement. A close by the close button or the back key
     * records nothing. Either way the container tells that the view was shown.
     */
    void showTermsView(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        send(new TermsRequest("queryTerms"), (json, error) -> {
            if (error != null) {
                callback.onCallback(null, error);
                return;
            }
            GamebaseQueryTermsResult terms = toResult(json);
            // Skips the view only when agreement is not needed and forceShow is off; a null
            // configuration counts as forceShow off. The container then reports showTermsView
            // false.
            if (!terms.isNeedToAgree() && (configuration == null || !configuration.isForceShow())) {
                callback.onCallback(new GamebaseDataContainer(container(terms, false)), null);
                return;
            }
            // Taking the close flag once before the view opens discards any flag left by an
            // earlier page, so only the take after this view closes decides whether the agreement
            // is saved.
            TermsCloseProtocol.takeClosedByPage();
            Gamebase.WebView.showWebView(activity, json.optString("termsUrl"), null, closeError -> {
                if (closeError != null) {
                    callback.onCallback(null, closeError);
                    return;
                }
                if (TermsCloseProtocol.takeClosedByPage()) {
                    // The agreement saved is the sequence and version from the query; the stored
                    // answers text stays as it was.
                    saveAgreement(terms.getTermsSeq(), terms.getTermsVersion(), payload);
                }
                // Reached for any close without an error, so showTermsView is true whether or not
                // the user agreed.
                callback.onCallback(new GamebaseDataContainer(container(terms, true)), null);
            }, null, null);
        });
    }

    void queryTerms(GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        send(new TermsRequest("queryTerms"), (json, error) -> callback.onCallback(error == null ? toResult(json) : null, error));
    }

    void updateTerms(GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
        TermsRequest request = new TermsRequest("updateTerms");
        String answers = configuration.toJsonString();
        // termsSeq and termsVersion say which terms the answers are for; contents is the answers
        // as JSON text, the same text saved below.
        request.putParameter("termsSeq", configuration.getTermsSeq());
        request.putParameter("termsVersion", configuration.getTermsVersion());
        request.putParameter("contents", answers);
        send(request, (json, error) -> {
            if (error == null) {
                // Saved only when the server accepted the answers, so a failed update leaves the
                // last agreement in place.
                saveAgreement(configuration.getTermsSeq(), configuration.getTermsVersion(), answers);
            }
            callback.onCallback(error);
        });
    }

    private GamebaseQueryTermsResult toResult(JSONObject json) {
        int seq = json.optInt("termsSeq", -1);
        String version = json.optString("termsVersion", null);
        // Agreement is needed when either value differs or the version is missing. Example: with 3
        // and "1.2" last agreed, a reply of 3 and "1.2" needs none, 4 and "1.2" needs it, and a
        // reply without termsVersion always needs it. A missing termsSeq reads as -1.
        boolean needToAgree = seq != lastSeq || version == null || !version.equals(lastVersion);
        return new GamebaseQueryTermsResult(needToAgree, seq, version, json.optString("termsCountryType", null));
    }

    private static String container(GamebaseQueryTermsResult terms, boolean shown) {
        try {
            // Builds the text the showTermsView container carries, such as
            // {"termsSeq":3,"termsVersion":"1.2","showTermsView":true}; the checked JSONException
            // is rethrown unchecked.
            return new JSONObject().put("termsSeq", terms.getTermsSeq()).put("termsVersion", terms.getTermsVersion())
                    .put("showTermsView", shown).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Kept under the keys GamebaseCore reads back when it makes the next terms module. */
    private void saveAgreement(int seq, String version, String answers) {
        // The in-memory fields serve isAgreed and toResult in this module. The sequence is stored
        // as decimal text, so 3 becomes "3".
        lastSeq = seq;
        lastVersion = version;
        payload = answers;
        PreferencesUtil.putEncryptedString("terms_sequence", String.valueOf(seq));
        PreferencesUtil.putEncryptedString("terms_version", version);
        PreferencesUtil.putEncryptedString("terms_update_payload", answers);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }

    @Override
    public void onAuthToken(AuthToken authToken, String providerName, String thirdIdPCode) {
        // A null token clears both values, so requests built afterwards carry a null user id and
        // access token.
        userId = authToken == null ? null : authToken.getUserId();
        accessToken = authToken == null ? null : authToken.getAccessToken();
    }

    /** Sends a request; the reply's JSON, or the error, is handed on the main thread. */
    private void send(TermsRequest request, GamebaseDataCallback<JSONObject> callback) {
        webSocket.request(request, (requestInfo, response, exception) -> {
            // An exception is passed on as it is. With no exception, a successful response gives
            // no error, and a failed one becomes a code 9999 error with the server's result code
            // and message, such as "terms server error 500 : ...".
            GamebaseException error = exception != null || response.isSuccessful() ? exception
                    : GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999,
                    "terms server error " + response.getResultCode() + " : " + response.getResultMessage());
            // The JSON is read only when there is no error, so a callback gets either JSON or an
            // error, never both.
            JSONObject json = error == null ? response.getJsonObject() : null;
            mainHandler.post(() -> callback.onCallback(json, error));
        });
    }

    /**
     * As an inner class it reads the module's userId and accessToken when the request is made; a
     * later token change does not alter a request already built.
     */
    private final class TermsRequest extends SocketRequest {
        TermsRequest(String apiId) {
            super("terms", apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                    GamebaseSystemInfo.getInstance().getAppId(), accessToken, 0);
            putParameter("userId", userId);
        }
    }
}
