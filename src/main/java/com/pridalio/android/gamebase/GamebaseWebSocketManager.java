/*
 * Keeps one shared websocket client, sends requests over it with a per-request timeout, retries
 * failed requests after a short delay, and turns server messages into server-push events.
 * request() starts a daemon Timer and stores it in pendingTimers under the transaction id, then
 * sends. Whichever of the timeout task or handleResponse removes that entry first delivers the
 * callback, so each request's callback fires at most once. initialize() must run before request(),
 * onLaunchingInfoUpdate() or retries, since those use webSocket and scheduler directly. Retries
 * run on the caller's executor or on a 4-thread fallback pool.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.SocketRequest;
import com.pridalio.android.gamebase.websocket.SocketRequestCallback;
import com.pridalio.android.gamebase.protocol.ServerResponse;
import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GamebaseWebSocketManager extends LaunchingInfoListener
{
    /**
     * Counted once from request() and never reset by retries, so all attempts of one request share
     * this 10 000 ms budget.
     */
    private static long TIMEOUT_MS = 10000;

    /**
     * An entry means the request's callback has not been delivered yet. Removing it is how the
     * timeout task and the response path decide which of them owns delivery.
     */
    private final Map<String, Timer> pendingTimers = new ConcurrentHashMap<>();
    private WebSocketClient webSocket;
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService fallbackScheduler;

    public boolean isConnected()
    {
        if (webSocket == null) {
            Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }
        return webSocket.isConnected();
    }

    /**
     * Holder idiom: the instance is created when getInstance() first loads this class, and class
     * loading makes that creation happen only once.
     */
    private static class WebSocketHolder {
        private static final  GamebaseWebSocketManager instance = new GamebaseWebSocketManager();
    }

    public static GamebaseWebSocketManager getInstance()
    {
        return WebSocketHolder.instance;
    }

    private GamebaseWebSocketManager() {
    }

    /**
     * Can be called again: the old client is disconnected and replaced, and a new client is built
     * with serverUrl as its only URL. A null executor selects the fallback pool, which is created
     * on first need and reused by later calls.
     */
    public void initialize(String serverUrl, ScheduledExecutorService scheduledExecutorService)
    {
        if (webSocket != null) {
            webSocket.disconnect(null);
        }

        webSocket = new WebSocketClient.Builder(GamebaseCore.getInstance().getContext()).setUrls(Collections.singletonList(serverUrl)).build();

        scheduler = scheduledExecutorService;
        if (scheduler == null) {
            // Fallback pool of 4 threads, used only to schedule retries; later calls reuse it.
            if (fallbackScheduler == null) {
                fallbackScheduler = new ScheduledThreadPoolExecutor(4);
            }
            scheduler = fallbackScheduler;
        }
    }

    /** Hands the launching info's parameter check lists to the client. */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo)
    {
        webSocket.applyLaunchingInfo(launchingInfo);
    }

    /**
     * Returns without calling connectCallback when initialize() has not run, so the caller gets no
     * result in that case.
     */
    public void connectSocket(WebSocketConnectCallback connectCallback)
    {
        Logger.d("GamebaseWebSocket", "connect()");
        if (webSocket == null) {
            return;
        }

        webSocket.connect(connectCallback);
    }

    public void disconnect()
    {
        Logger.i("GamebaseWebSocket", "[WebSocket] disconnect");
        if (webSocket == null) {
            return;
        }

        webSocket.disconnect(null);
    }

    /**
     * The timer is scheduled before the request is sent, so the 10 s limit also covers time spent
     * in retries.
     */
    public void request(SocketRequest request, SocketRequestCallback callback)
    {
        Logger.d("GamebaseWebSocket", "request()");
        //Set timeout counter
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A non-null result means no response has claimed this transaction yet. The
                // timeout then reports error 101 with the current time as trackingTime, and a
                // response that arrives later finds no entry and is dropped.
                if (pendingTimers.remove(request.getTransactionId()) != null) {
                    // Each request has its own Timer thread, and cancelling it ends that thread
                    // once its only task has run.
                    timer.cancel();

                    if (callback != null) {
                        GamebaseException timeoutException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebSocket", 101);
                        timeoutException.putExtra("trackingTime", "" + System.currentTimeMillis());
                        callback.onResponse(new RequestInfo(request.getApiId()), null, timeoutException);
                    }
                }
            }
        }, TIMEOUT_MS);

        // Keyed by transaction id, which handleResponse and the timeout task both use to find this
        // entry.
        pendingTimers.put(request.getTransactionId(), timer);

        //Wrap callback with internal handling and call request
        sendRequest(request, callback);
    }

    /**
     * Every attempt, first or retried, goes through here, so all responses pass through
     * handleResponse with a fresh RequestInfo built from the api id.
     */
    private void sendRequest(SocketRequest request, SocketRequestCallback callback)
    {
        webSocket.sendRequest(request, (socket, response, exception) -> {
            handleResponse(request, callback, new RequestInfo(request.getApiId()), response, exception);
        });
    }

    /**
     * A failed retryable request increments its count and is resent after 500 ms without touching
     * its timer, so it keeps its pending entry and its timeout. A success, or a failure that is
     * not retryable, falls through to delivery.
     */
    private void handleResponse(SocketRequest request, SocketRequestCallback callback,
                                RequestInfo requestInfo, ServerResponse response, GamebaseException exception)
    {
        if (exception != null) {
            Logger.d("GamebaseWebSocket", "[" + requestInfo.getName() + "] Request failed");
            if (request.isRetryable()) {
                request.increaseRetryCount();
                Logger.d("GamebaseWebSocket", "Request retry (" + request.getRetryCount() + ")");

                scheduleRetry(request, callback, 500L);
                return;
            }
        }

        // Null here means the timeout already delivered error 101, so this response is ignored.
        Timer timer = pendingTimers.remove(request.getTransactionId());
        if (timer != null) {
            timer.cancel();

            if (callback != null) {
                callback.onResponse(requestInfo, response, exception);
            }
        }
    }

    private void retryRequest(SocketRequest request, SocketRequestCallback callback)
    {
        sendRequest(request, callback);
    }

    /**
     * The returned future is not kept by the caller, so a scheduled retry cannot be cancelled
     * through this class.
     */
    private ScheduledFuture scheduleRetry(final SocketRequest request, final SocketRequestCallback callback, long delayInMilliSeconds)
    {
        return scheduler.schedule(() -> retryRequest(request, callback),
                delayInMilliSeconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Copies the response's flags, popup map and data into a builder, and that builder is what
     * gets dispatched.
     */
    public void handleServerMessage(ServerResponse response)
    {
        Logger.d("GamebaseWebSocket", "Message from server: " + response.getMessage());
        ServerPushData.Builder serverPushDataBuilder = new ServerPushData.Builder(response.getType(), response.getProductId(), response.getTransactionId(), response.getStamp())
                .setDisconnect(response.isDisconnect())
                .setStopHeartbeat(response.isStopHeartbeat())
                .setLogout(response.isLogout())
                .setPopup(response.isPopup())
                .setPopupMap(response.getPopupMap())
                .setData(response.getData());

        // For an appKickout message, a copy typed appKickoutMessageReceived with logout forced to
        // false is dispatched first, and the original message follows it. Receivers see two pushes
        // in that order.
        if (response.getType().equalsIgnoreCase("appKickout")) {
            ServerPushData.Builder appKickoutServerPushBuilder = ServerPushData.Builder.copyOf(serverPushDataBuilder, "appKickoutMessageReceived")
                    .setLogout(false);
            ServerPushEventManager.getInstance().receiveServerPush(appKickoutServerPushBuilder.build());
        }
        ServerPushEventManager.getInstance().receiveServerPush(serverPushDataBuilder.build());
    }
}
