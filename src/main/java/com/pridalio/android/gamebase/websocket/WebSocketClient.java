/*
 * Keeps one WebSocket connection to an ordered list of server URLs and matches each JSON request
 * to its reply by transaction id. connect queues a task on a single-thread executor that takes a
 * one-permit semaphore and opens the socket. SocketEventHandler answers the stored connect
 * callback and returns the permit on success or on final failure. Meanwhile onError retries the
 * same URL with longer timeouts before moving to the next URL. sendRequest registers the callback,
 * filters string values and sends through sendMessage, which connects first; a disconnect or an
 * exhausted URL list fails every request still waiting.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.common.ContextTaskRunner;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.socket.IGamebaseSocket;
import com.pridalio.android.gamebase.socket.SocketConnectCallback;
import com.pridalio.android.gamebase.language.StringSourceProvider;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {

    private static final String TAG = "WebSocketClient";
    /**
     * Error domain given to every GamebaseError and exception created in this class.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";
    /**
     * Hex text turned into the key that decrypts the bundled parameter check list in
     * initializeParameterCheckList.
     */
    private static final String CHECK_LIST_KEY = "6b33363524255e325a65";
    /**
     * A single thread, so connect attempts run in the order they were queued. Retries run on a
     * thread of their own, since a queued connect may be waiting here for the permit they hold.
     */
    private final ExecutorService executor;
    /**
     * Callbacks of requests sent but not yet answered, keyed by transaction id. Entries leave
     * through a matching reply, a connect failure in sendMessage, a JSON failure in sendRequest,
     * or failPendingRequests.
     */
    private final Map<String, ResponseCallback> pendingRequests;
    private final IGamebaseSocket socket;
    private final IGamebaseSocket.Listener socketListener;

    /**
     * Held around every call that connects, sends to, disconnects or queries the socket, so those
     * calls never overlap between the executor thread, retry threads, the disconnect waiter and
     * callers.
     */
    private final Object lock;

    /**
     * One permit for the connect attempt in flight. The connect task takes it, and it comes back
     * only when that attempt ends in onConnected, handleConnectFailure or an early exit. A chain
     * of retries therefore keeps it across all its attempts, and the next queued connect waits.
     */
    private final AtomicReference<Semaphore> semaphoreRef;
    private final Context context;
    private final List<String> urls;
    /**
     * Position in urls of the address being tried; connect resets it to 0 and onError advances it.
     */
    private int urlIndex;
    /**
     * Connect timeout per attempt on one URL; its size is also the number of attempts per URL
     * before moving on.
     */
    private final List<Long> timeouts;
    private long retryIntervalMillis;
    /**
     * Failed attempts on the current URL so far, which is also the index of the next timeout to
     * use.
     */
    private int retryCount;
    private ReconnectListener listener;
    /**
     * Set by onError when it moves to the next URL, and cleared by onConnected after reporting
     * onReconnectedWithNextUrl.
     */
    private boolean reconnecting;
    /**
     * Callback of the connect attempt in flight; whichever of onConnected and handleConnectFailure
     * runs first takes and clears it.
     */
    private final AtomicReference<SocketConnectCallback> pendingConnectCallback;
    /**
     * Copy-on-write lists read by validateParameters: filled from the bundled resource and
     * replaced by applyLaunchingInfo.
     */
    private final List<String> invalidCharacters;
    private final List<String> checkingKeywords;
    /**
     * Set by the background loader once loading ends, whether or not it succeeded.
     */
    private boolean initialized;

    private WebSocketClient(Context context, List<String> urls, IGamebaseSocket socket) {
        this.lock = new Object();
        this.retryIntervalMillis = 500L;
        this.retryCount = 0;

        this.executor = Executors.newSingleThreadExecutor();
        this.pendingRequests = new ConcurrentHashMap<>();
        this.semaphoreRef = new AtomicReference<>(new Semaphore(1));
        this.context = context;
        this.urls = urls;
        this.urlIndex = 0;
        // 4000 ms doubled over 3 steps gives 4000, 8000 and 16000 ms, so each URL gets three
        // attempts.
        this.timeouts = createBackoffIntervals(4000, 3);
        this.socket = socket;
        this.socketListener = new SocketEventHandler();
        this.reconnecting = false;
        this.pendingConnectCallback = new AtomicReference<>();
        this.invalidCharacters = new CopyOnWriteArrayList<>();
        this.checkingKeywords = new CopyOnWriteArrayList<>();
        this.initialized = false;

        // Registered before any connect, so every socket event reaches SocketEventHandler.
        socket.setListener(socketListener);
        // Starts a background thread; the constructor returns before the check lists are filled.
        initializeParameterCheckList(context);
    }

    public static final class Builder {

        Context context;
        List<String> urls;
        IGamebaseSocket socket;

        /**
         * 필수 항목을 넣어서 빌더를 생성한다.
         *
         * @param context 컨텍스트
         */
        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * {@link WebSocketClient} 객체를 생성한다.
         *
         * @return {@link WebSocketClient} 객체
         */
        @NonNull
        public WebSocketClient build() {
            // Without an explicit socket the client uses DefaultWebSocket.
            if (socket == null) {
                socket = new DefaultWebSocket();
            }
            return new WebSocketClient(context, urls, socket);
        }

        /**
         * Websocket 서버와의 연결에 사용되는 url 목록을 넣어준다.
         *
         * @param urls Websocket 서버와의 연결에 사용되는 url 목록
         * @return Builder 객체
         */
        @NonNull
        public Builder setUrls(@NonNull List<String> urls) {
            this.urls = urls;
            return this;
        }

        /**
         * 소켓의 구현체를 넣어준다. 별도로 넣지 않으면 기본 구현체를 사용한다.
         *
         * @param socket 소켓의 구현체
         * @return Builder 객체
         */
        @NonNull
        public Builder setSocket(@NonNull IGamebaseSocket socket) {
            this.socket = socket;
            return this;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 현재 socket의 연결상태를 반환한다.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }

        synchronized (lock) {
            return socket.isConnected();
        }
    }

    /**
     * 설정된 urls 중에서 가능한 url로 연결을 시도한다.
     *
     * @param callback 연결 시도 결과를 응답하는 callback method
     */
    public void connect(@Nullable final SocketConnectCallback callback) {
        Logger.d(TAG, "connect()");
        // Reset on the caller's thread before the task is queued, so each new connect starts again
        // at the first URL with the first timeout.
        urlIndex = 0;
        retryCount = 0;
        reconnecting = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the executor thread until the previous attempt, including all its
                    // retries, gives the permit back.
                    acquireSemaphore(semaphoreRef);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An already open socket is reported as success without reconnecting, and the
                // permit is returned at once.
                if (isConnected()) {
                    Logger.d(TAG, "[" + socket.getSocketId() + "] The socket is already connected.");

                    if (callback != null) {
                        callback.onResult(socket, null);
                    }

                    releaseSemaphore(semaphoreRef);
                    return;
                }

                // Reports code 110, the same code createException uses for non-timeout failures.
                if (isNetworkConnected(context) == false) {
                    Logger.d(TAG, "[" + socket.getSocketId() + "] The network is not connected.");
                    if (callback != null) {
                        callback.onResult(socket, GamebaseError.newError(DOMAIN, 110));
                    }
                    releaseSemaphore(semaphoreRef);
                    return;
                }

                // Only an empty url list fails here, since index 0 is checked.
                if (isUrlIndexInvalid(0)) {
                    final String errorMessage = "[" + socket.getSocketId() + "] The url index is invalid. (0)";
                    Logger.w(TAG, errorMessage);
                    if (callback != null) {
                        callback.onResult(socket, GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999, errorMessage));
                    }
                    releaseSemaphore(semaphoreRef);
                    return;
                }

                Logger.d(TAG, "connect(0)");
                // Stored before socket.connect so the listener finds it even if the socket reports
                // at once. The permit stays taken until onConnected or handleConnectFailure.
                pendingConnectCallback.set(callback);
                synchronized (lock) {
                    // First URL with the first timeout of 4000 ms; failures continue in onError.
                    socket.connect(urls.get(0), timeouts.get(0));
                }
            }
        });
    }

    /**
     * True for a negative index or one at or past the list end.
     */
    private boolean isUrlIndexInvalid(int index) {
        return index < 0 || urls.size() <= index;
    }

    /**
     * Releases the permit of the semaphore held in the reference; nothing happens if the reference
     * is empty.
     */
    private void releaseSemaphore(AtomicReference<Semaphore> semaphoreRef) {
        Semaphore semaphore = semaphoreRef.get();
        if (semaphore != null) {
            semaphore.release();
        }
    }

    /**
     * Closes the web socket and, if a callback is given, waits for the socket to be disconnected.
     * @param callback Disconnect callback
     */
    public void disconnect(@Nullable GamebaseCallback callback) {
        Logger.d(TAG, "disconnect()");

        if (socket != null) {
            synchronized (lock) {
                socket.disconnect();
            }
        }

        // Without a callback the call returns at once and does not wait for the close.
        if (callback == null) {
            return;
        }

        new Thread(() -> {
            // Budget of 2000 ms checked every 100 ms, so at most 20 checks before giving up.
            int waitTime = 2000;
            // Wait when the socket is connected!
            while (waitTime > 0 && isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                waitTime -= 100;
            }

            // If socket still connected, then handle error!
            if (isConnected()) {
                // Calling the listener directly fails every pending request with code 999 as if
                // the socket had closed, before the error goes to the caller.
                socketListener.onDisconnected(socket, 999, "Can't close invalid websocket!");
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 999, "Can't close invalid websocket!"));
            }
            else {
                callback.onCallback(null);
            }
        }).start();
    }

    public IGamebaseSocket getSocket() {
        return socket;
    }

    /**
     * 이 객체가 연결한 소켓쪽의 socketId
     *
     * @return 이 객체가 연결한 소켓쪽의 socketId
     */
    @Nullable
    public String getSocketId() {
        return socket.getSocketId();
    }

    private boolean isTimeoutIndexInvalid(int index) {
        return index < 0 || index >= timeouts.size();
    }

    /**
     * Checks only the upper bound, so onError can tell an exhausted list apart from a negative
     * index.
     */
    private boolean isUrlIndexPastEnd(int index) {
        return index >= urls.size();
    }

    /**
     * send packet to socket
     *
     * @param msg socket을 통해서 전송할 패킷
     */
    public void sendMessage(@NonNull final String msg, @Nullable final ResponseCallback callback) {
        // The packet carries the access token header, so its content is not logged.
        Logger.d(TAG, "send()");
        // The send is queued behind earlier connect tasks, and the inner connect queues one more.
        // msg goes out only after that connect reports success: at once if already connected,
        // otherwise from onConnected.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect(new SocketConnectCallback() {
                    @Override
                    public void onResult(@NonNull IGamebaseSocket socket, @Nullable GamebaseException error) {
                        if (error == null) {
                            synchronized (lock) {
                                WebSocketClient.this.socket.send(msg);
                            }
                        }
                        else {
                            // Dropped from the waiting requests first, so failPendingRequests does
                            // not answer it again.
                            pendingRequests.values().remove(callback);
                            // The caller gets the connect error (for example 110 with no network)
                            // in place of a reply.
                            if (callback != null) {
                                callback.onResponse(socket, null, error);
                            }
                        }
                    }
                });
            }});
    }

    /**
     * 정해진 규칙에 따라, request(send)를 하고 응답이 오면 callback으로 알려준다.
     * socket 연결이 끊기면 응답을 받지 못한 요청에는 callback으로 오류를 응답한다.
     */
    public void sendRequest(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback) {
        Logger.d(TAG, "send()");

        // Checked before registering the callback, so a refused request leaves nothing in
        // pendingRequests.
        String deviceModel = GamebaseSystemInfo.getInstance().getDeviceModel();
        if (StringUtil.isEmpty(deviceModel) || "null".equals(deviceModel)) {
            if (callback != null) {
                callback.onResponse(socket, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'deviceModel' is empty!"));
            }

            return;
        }

        final String transactionId = request.getTransactionId();
        // Registered before sending so that a quick reply can still be matched. The map takes no
        // null values, so a request without a callback is registered with one that does nothing.
        pendingRequests.put(transactionId, callback != null ? callback : (s, r, e) -> { });

        String requestApiId = request.getApiId();
        Map<String, Object> headers =  request.getHeaders();
        // validateParameters returns new maps, so the request's own parameters and payload are
        // left unchanged; a null map becomes an empty one.
        Map<String, Object> parameters = validateParameters(requestApiId, request.getParameters());
        Map<String, Object> payload = validateParameters(requestApiId, request.getPayload());

        // The request's own header map is used directly, so when it exists the transaction id
        // header is also added to it.
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Insert the transaction id into the request headers.
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        // putOpt skips null values. Parameters and headers go in as JSON objects, while payload
        // goes in as a JSON string.
        JSONObject sendingObject = new JSONObject();
        try {
            sendingObject.putOpt("productId", request.getProductId());
            sendingObject.putOpt("apiId", requestApiId);
            sendingObject.putOpt("version", request.getVersion());
            sendingObject.putOpt("appId", request.getAppId());
            sendingObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            sendingObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            sendingObject.putOpt("payload", JsonUtil.toJSONString(payload));

            // From here the result reaches the callback asynchronously, either as a reply or as an
            // error.
            sendMessage(sendingObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();

            // Removed because nothing was sent, so no reply can arrive for it.
            pendingRequests.remove(transactionId);
            if (callback != null) {
                callback.onResponse(socket, null, GamebaseError.newError(DOMAIN, 4, e));
            }
        }
    }

    /**
     * Returns a copy of parameters where a string value is set to null when its key contains a
     * checking keyword and its value contains an invalid character. For example, with keyword
     * "token" and character "%", key "accessToken" with value "a%b" becomes null, while key "name"
     * with the same value is kept.
     */
    @NonNull
    Map<String, Object> validateParameters(@NonNull final String apiId, @SuppressWarnings("ConstantConditions") @Nullable Map<String, Object> parameters) {
        // Logic to validate parameters
        Map<String, Object> validatedParameters = new HashMap<>();
        // Null or empty input yields an empty map, never null.
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                String invalid = null;

                if (value instanceof String) {
                    // The labeled break ends both loops at the first keyword and character pair
                    // that hits. With either list empty, nothing is ever found.
                    invalidCheck:
                    for (String checkKeyword : checkingKeywords) {
                        for(String invalidCharacter : invalidCharacters) {
                            if (((String)value).contains(invalidCharacter)) {
                                // Pattern.quote treats the keyword literally; find with
                                // CASE_INSENSITIVE matches it anywhere in the key regardless of
                                // case.
                                if (Pattern.compile(Pattern.quote(checkKeyword), Pattern.CASE_INSENSITIVE).matcher(key).find()) {
                                    invalid = invalidCharacter;
                                    break invalidCheck;
                                }
                            }
                        }
                    }

                    if (invalid != null) {
                        String message = "The parameter '" + key + "' has a invalid character '" + invalid + "'";
                        Logger.e(TAG, "Exception when checking request parameters : " + message);
                        // The report goes out through ContextTaskRunner, and the key is kept with
                        // a null value rather than dropped.
                        ContextTaskRunner.run(context, () -> {
                            GamebaseInternalReportKt.sendInternalReport("WebSocket.request(" + apiId + ")",
                                    message, new GamebaseException(DOMAIN, 33, message));
                            return Unit.INSTANCE;
                        });
                        value = null;
                    }
                } else if (value instanceof Map) {
                    // Nested maps are checked recursively. If that throws, the original nested map
                    // is kept unchecked.
                    try {
                        Map map = (Map)value;
                        value = validateParameters(apiId, map);
                    } catch (Exception ignored) {
                        // ignore fail and use original object
                    }
                }
                // Values of any other type are copied unchanged.
                validatedParameters.put(key, value);
            }
        }
        return validatedParameters;
    }

    boolean isNetworkConnected(Context context){
        return NetworkManager.isNetworkAvailable(context);
    }

    /**
     * Blocks until the permit is free; nothing happens if the reference is empty.
     */
    private void acquireSemaphore(AtomicReference<Semaphore> semaphoreRef) throws InterruptedException {
        Semaphore semaphore = semaphoreRef.get();
        if (semaphore != null) {
            semaphore.acquire();
        }
    }

    /**
     * socket 연결의 처리에 대한 이벤트 리스너
     */
    private class SocketEventHandler implements IGamebaseSocket.Listener {

        /**
         * Reports any reconnect to the listener, then answers the pending connect callback, then
         * releases the permit. Because of this order, the next queued connect starts only after
         * the callback has run.
         */
        @Override
        public void onConnected(@NonNull IGamebaseSocket socket) {
            Logger.d(TAG, "[" + socket.getSocketId() + "] onConnected");

            // Reached when onError moved to another URL; retryCount then counts the failures on
            // that new URL only.
            if (reconnecting) {
                if (listener != null) {
                    listener.onReconnectedWithNextUrl(socket, retryCount);
                }
                reconnecting = false;
            }

            // Success on the first URL after failed attempts. Example: the 4000 ms attempt fails
            // and the 8000 ms one succeeds, giving onReconnected(socket, 1).
            if (urlIndex == 0) {
                if (retryCount > 0) {
                    if (listener != null) {
                        listener.onReconnected(socket, retryCount);
                    }
                }
            }

            // getAndSet(null) makes sure the callback is answered once, even if
            // handleConnectFailure also runs.
            final SocketConnectCallback callback = pendingConnectCallback.getAndSet(null);
            if (callback != null) {
                callback.onResult(socket, null);
            }

            releaseSemaphore(semaphoreRef);
        }

        @Override
        public void onDisconnected(@NonNull IGamebaseSocket socket, int code, @NonNull String reason) {
            Logger.d(TAG, "[" + socket.getSocketId() + "] onDisconnected(" + code + ") reason: " + reason);
            // Fails every waiting request but leaves the connect callback and the permit
            // untouched.
            failPendingRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        /**
         * Ends a connect attempt with an error: answers the stored callback, if any, and returns
         * the permit.
         */
        private void handleConnectFailure(@NonNull IGamebaseSocket socket, Exception e) {
            final SocketConnectCallback callback = pendingConnectCallback.getAndSet(null);
            if (callback != null) {
                callback.onResult(socket, createException(DOMAIN, e));
            }

            releaseSemaphore(semaphoreRef);
        }

        @Override
        public void onError(@NonNull final IGamebaseSocket socket, @Nullable final Exception e) {
            if (e != null) {
                Logger.e(TAG, "WebSocket Error is occurred.(message: " + e.getMessage() + ")");
            }

            // Trace with three timeouts: failures raise retryCount to 1 and 2 (8000 and 16000 ms
            // on the same URL). The third makes 3, which is out of range, so the counter resets to
            // 0, the URL index advances and the next attempt uses 4000 ms.
            retryCount++;

            int timeoutIndex = retryCount;
            int nextUrlIndex = urlIndex;

            // All timeouts of the current url are used up, so move on to the next url.
            if (isTimeoutIndexInvalid(retryCount)) {
                retryCount = 0;
                timeoutIndex = 0;
                urlIndex++;
                nextUrlIndex = urlIndex;
                reconnecting = true;
            }

            // Copied now because the fields can change before the retry thread runs.
            final int retry = retryCount;
            final int retryTimeoutIndex = timeoutIndex;
            final int retryUrlIndex = nextUrlIndex;

            // The retry gets its own thread because the executor thread may be blocked in
            // acquireSemaphore waiting for the permit this chain holds.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Every URL has failed: the listener, the connect callback and all waiting
                    // requests get the error, and handleConnectFailure returns the permit.
                    if (isUrlIndexPastEnd(retryUrlIndex)) {
                        if (listener != null) {
                            listener.onReconnectFailed(createException(DOMAIN, e), retryUrlIndex);
                        }

                        handleConnectFailure(socket, e);
                        failPendingRequests(e);
                    } else {
                        // Only a negative index can still be caught here, since the past-end case
                        // was handled above.
                        if (isUrlIndexInvalid(retryUrlIndex)) {
                            Logger.d(TAG, "[" + WebSocketClient.this.socket.getSocketId() + "] The url index is invalid. (" + retryUrlIndex + ")");
                            handleConnectFailure(socket, e);
                            failPendingRequests(e);
                            return;
                        }

                        Logger.d(TAG, "Connection retry URL[" + retryUrlIndex + "] #" + retry + " after 1 second...");
                        try {
                            // Pauses retryIntervalMillis, 500 ms, before the next attempt.
                            Thread.sleep(retryIntervalMillis);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        long timeout = timeouts.get(retryTimeoutIndex);

                        Logger.d(TAG, "WebSocket Connection Timeout : " + timeout / 1000 + "s");

                        // The permit is still held; the result of this attempt comes back through
                        // onConnected or onError again.
                        synchronized (lock) {
                            WebSocketClient.this.socket.connect(urls.get(retryUrlIndex), timeout);
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onMessage(@NonNull IGamebaseSocket socket, @NonNull String packet) {
            Logger.d(TAG, "[" + socket.getSocketId() + "] onMessage(" + packet + ")");

            try {
                // A packet that fails to parse throws JSONException and is dropped with only a
                // stack trace.
                WebSocketResponse response = new WebSocketResponse(packet);

                // Server pushes go to GamebaseWebSocketManager; everything else must match a
                // waiting request.
                if (response.isServerPush()) {
                    handlePush(socket, response);
                } else {
                    handleResponse(socket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handlePush(IGamebaseSocket socket, WebSocketResponse response) {
            GamebaseWebSocketManager.getInstance().handleServerMessage(response);
        }

        private void handleResponse(IGamebaseSocket socket, WebSocketResponse response) {
            String transactionId = response.getTransactionId();
            // A non-push packet without a transaction id cannot be matched and is dropped.
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            ResponseCallback callback = null;
            boolean hasCallback = false;
            // containsKey and remove run under one lock, so a reply and failPendingRequests never
            // both take the same callback.
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    callback = pendingRequests.remove(transactionId);
                    hasCallback = true;
                }
            }

            // No entry means the request was already answered, for example by failPendingRequests,
            // or the id is unknown; the reply is dropped.
            if (hasCallback == false) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (callback != null) {
                callback.onResponse(socket, response, null);
            }
        }

    }

    /**
     * Maps a failure to a GamebaseException: code 101 for a SocketTimeoutException, 110 for
     * anything else, including a null exception.
     */
    private GamebaseException createException(String domain, Exception e) {
        GamebaseException gamebaseException;
        if(e instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, 101, e);
        }
        else {
            gamebaseException = GamebaseError.newError(domain, 110, e);
        }
        // Each exception records the creation time in milliseconds as the trackingTime extra.
        gamebaseException.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));
        return gamebaseException;
    }

    /**
     * 서버로 보낸 request 중 response를 받지 못한 request 모두에 대해서 disconnected 상태를 응답한다.
     */
    private void failPendingRequests(@NonNull Exception e) {
        int size = 0;
        Set<String> transactionIds = null;

        // race condition protect
        synchronized (pendingRequests) {
            size = pendingRequests.size();
            transactionIds = pendingRequests.keySet();
        }

        Logger.d(TAG, "notifyDisconnectedAllRequests: " + size);

        // keySet is a live view of the ConcurrentHashMap, so ids added during the loop may also be
        // visited. Each id is rechecked and removed under the lock, so it is answered at most
        // once.
        for (String transactionId : transactionIds) {
            ResponseCallback callback = null;

            // race condition protect
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    callback = pendingRequests.remove(transactionId);
                }
            }


            if (callback != null) {
                // Each callback gets its own exception built from the same cause.
                callback.onResponse(socket, null, createException(DOMAIN, e));
            }
        }
    }

    /**
     * Launching 정보를 {@link WebSocketClient}에 반영한다.
     * @param launchingInfo Launching 정보
     */
    public void applyLaunchingInfo(LaunchingInfo launchingInfo) {
        // A null list from launching info leaves the current list as it is.
        List<String> invalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
        if (invalidCharacters != null) {
            Logger.v(TAG, "Encryption invalid character list from launching : " + StringUtil.listToString(invalidCharacters));
            // clear and addAll replace the whole list, including entries loaded from the bundled
            // resource.
            synchronized (this.invalidCharacters) {
                this.invalidCharacters.clear();
                this.invalidCharacters.addAll(invalidCharacters);
            }
        } else {
            Logger.v(TAG, "Encryption invalid character list from launching : null");
        }

        List<String> checkingKeywords = launchingInfo.getEncryptionCheckingKeywords();
        if (checkingKeywords != null) {
            Logger.v(TAG, "Encryption checking keyword list from launching : " + StringUtil.listToString(checkingKeywords));
            synchronized (this.checkingKeywords) {
                this.checkingKeywords.clear();
                this.checkingKeywords.addAll(checkingKeywords);
            }
        } else {
            Logger.v(TAG, "Encryption checking keyword list from launching : null");
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(@NonNull ReconnectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns count values of base times 2^i. For example, (4000, 3) gives 4000, 8000 and 16000.
     */
    static List<Long> createBackoffIntervals(long base, int count) {
        List<Long> backoffIntervals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            backoffIntervals.add(base * (long)Math.pow(2, i));
        }

        return backoffIntervals;
    }

    /**
     * Runs on its own thread: loads the encrypted check list from a bundled file, decrypts it,
     * parses it as LaunchingInfo and adds its two lists.
     */
    private void initializeParameterCheckList(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String encryptedDefaultRequestParametersCheckList = StringSourceProvider.Companion.createSource(GamebaseStringSourceType.FILE).loadString(
                            context, "defaultrequestparameterschecklist.txt", true);

                    // The hex constant is converted to bytes and read as UTF-8 text to form the
                    // decryption key.
                    String key = new String(EncryptHelperKt.hexToByteArray(CHECK_LIST_KEY), "UTF-8");
                    String decrypted = EncryptUtilKt.decrypt(encryptedDefaultRequestParametersCheckList, key);

                    LaunchingInfo launchingInfo = ValueObject.fromJson(decrypted, LaunchingInfo.class);

                    List<String> invalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
                    Logger.printLogBeforeInitialize(2, TAG, "Encryption invalid character list from resource : " + StringUtil.listToString(invalidCharacters));
                    synchronized (WebSocketClient.this.invalidCharacters) {
                        // addAll appends, so if applyLaunchingInfo ran first, these entries are
                        // added after its own.
                        WebSocketClient.this.invalidCharacters.addAll(invalidCharacters);
                    }

                    List<String> checkingKeywords = launchingInfo.getEncryptionCheckingKeywords();
                    Logger.printLogBeforeInitialize(2, TAG, "Encryption checking keyword list from resource : " + StringUtil.listToString(checkingKeywords));
                    synchronized (WebSocketClient.this.checkingKeywords) {
                        WebSocketClient.this.checkingKeywords.addAll(checkingKeywords);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing file, a failed decrypt, a failed parse or a
                    // null list, is logged, and lists not yet filled stay as they were.
                    Logger.printLogBeforeInitialize(5, TAG, "initializeParameterCheckList failed : " + e.getMessage());
                }
                // Set after success and failure alike, so isInitialized reports only that loading
                // has ended.
                WebSocketClient.this.initialized = true;
            }
        }).start();
    }

}
