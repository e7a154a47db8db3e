// Stands in for the game-platform server that the SDK's socket layer talks to: a websocket server
// on 127.0.0.1 (port 0, the real port is reported) speaking the SDK's packet formats. Requests are
// routed on productId/apiId to registered routes; an apiId with no route gets a plain success.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Request in: {@code {productId, apiId, version, appId, parameters:{}, headers:{"X-TCGB-Transaction-Id",
 * "X-TCGB-Access-Token"?}, payload:"<json text>"}}. Reply out: {@code {header:{transactionId,
 * isSuccessful, resultCode, resultMessage}, <result fields>}}. Push out: {@code {header:{serverPush:
 * {type, productId, stamp, disconnect, stopHeartbeat, logout, popup}}, popup:{}, data:"", message:""}}.
 */
public final class StandInServer extends WebSocketServer {

    /** Computes the answer to one request from the request and what the server stores. */
    public interface Route {
        Reply answer(Call call) throws JSONException;
    }

    /** One received request. */
    public static final class Call {
        public final String productId;
        public final String apiId;
        public final String version;
        public final String appId;
        public final String transactionId;
        /** Null when the request carried no access token. */
        public final String accessToken;
        public final JSONObject parameters;
        public final JSONObject payload;
        public final JSONObject packet;

        Call(JSONObject packet) throws JSONException {
            this.packet = packet;
            productId = packet.optString("productId", null);
            apiId = packet.optString("apiId", null);
            version = packet.optString("version", null);
            appId = packet.optString("appId", null);
            JSONObject headers = packet.optJSONObject("headers");
            headers = headers != null ? headers : new JSONObject();
            transactionId = headers.optString("X-TCGB-Transaction-Id", null);
            accessToken = headers.optString("X-TCGB-Access-Token", null);
            JSONObject params = packet.optJSONObject("parameters");
            parameters = params != null ? params : new JSONObject();
            String payloadText = packet.optString("payload", "{}");
            payload = new JSONObject(payloadText.isEmpty() ? "{}" : payloadText);
        }

        /** A parameter, else a payload value, as text; null when absent or sent as null. */
        public String value(String key) {
            Object v = parameters.has(key) ? parameters.opt(key) : payload.opt(key);
            return v == null || v == JSONObject.NULL ? null : v.toString();
        }
    }

    /** A reply: the header's result and the top-level result fields. */
    public static final class Reply {
        final boolean successful;
        final int resultCode;
        final String resultMessage;
        final JSONObject fields;

        private Reply(boolean successful, int resultCode, String resultMessage, JSONObject fields) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.fields = fields != null ? fields : new JSONObject();
        }

        public static Reply ok() {
            return ok(null);
        }

        public static Reply ok(JSONObject fields) {
            return new Reply(true, 0, "SUCCESS", fields);
        }

        public static Reply fail(int resultCode, String resultMessage) {
            return fail(resultCode, resultMessage, null);
        }

        public static Reply fail(int resultCode, String resultMessage, JSONObject fields) {
            return new Reply(false, resultCode, resultMessage, fields);
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Object> store = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService writeNudger = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in server write nudger");
        thread.setDaemon(true);
        return thread;
    });
    private String failApiId;
    private Integer failCode;
    private String withholdApiId;
    private boolean withhold;

    private StandInServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts a server on 127.0.0.1 with a free port and waits until it listens. */
    public static StandInServer listen() throws InterruptedException {
        StandInServer server = new StandInServer();
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stand-in server did not start");
        }
        LaunchingRoutes.install(server);
        AuthRoutes.install(server);
        PurchaseRoutes.install(server);
        ServiceRoutes.install(server);
        return server;
    }

    public String getUrl() {
        return "ws://" + getAddress().getHostString() + ":" + getPort() + "/";
    }

    /** Registers (or replaces) the route of one productId/apiId. */
    public void route(String productId, String apiId, Route route) {
        routes.put(productId + "/" + apiId, route);
    }

    /** What the routes keep between requests (users, mappings, tickets, products, ...). */
    public Map<String, Object> store() {
        return store;
    }

    /** Every request received so far, in order. */
    public List<Call> calls() {
        return calls;
    }

    /** The next reply (to apiId, or to any request when apiId is null) fails with resultCode. */
    public synchronized void failNext(String apiId, int resultCode) {
        failApiId = apiId;
        failCode = resultCode;
    }

    /** The next request (to apiId, or any when apiId is null) gets no reply. */
    public synchronized void withholdNext(String apiId) {
        withholdApiId = apiId;
        withhold = true;
    }

    /** Sends a server push to every open connection; flags names the flags that are true. */
    public void push(String type, JSONObject popup, String data, String... flags) throws JSONException {
        JSONObject serverPush = new JSONObject()
                .put("type", type)
                .put("productId", "gamebase")
                .put("stamp", System.currentTimeMillis());
        for (String flag : new String[]{"disconnect", "stopHeartbeat", "logout", "popup"}) {
            serverPush.put(flag, false);
        }
        for (String flag : flags) {
            serverPush.put(flag, true);
        }
        JSONObject packet = new JSONObject()
                .put("header", new JSONObject().put("serverPush", serverPush))
                .put("message", "server push: " + type);
        packet.putOpt("popup", popup);
        packet.putOpt("data", data);
        for (WebSocket connection : getConnections()) {
            send(connection, packet.toString());
        }
    }

    /** Closes every connection from the server side. */
    public void closeAll() {
        for (WebSocket connection : getConnections()) {
            connection.close(1001, "closed by the stand-in server");
        }
    }

    public void shutdown() throws InterruptedException {
        writeNudger.shutdownNow();
        stop(1000);
    }

    /**
     * Java-WebSocket's server can leave a frame queued unwritten when a worker thread asks to write
     * while the selector thread is finishing the previous write to the same connection (its write
     * interest is reset after the request). Asking again a little later flushes such a frame.
     */
    private void send(WebSocket conn, String text) {
        conn.send(text);
        writeNudger.schedule(() -> {
            if (conn.isOpen()) {
                onWriteDemand(conn);
            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("stand-in server: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            Call call = new Call(new JSONObject(message));
            calls.add(call);
            Reply reply;
            synchronized (this) {
                if (withhold && (withholdApiId == null || withholdApiId.equals(call.apiId))) {
                    withhold = false;
                    return;
                }
                if (failCode != null && (failApiId == null || failApiId.equals(call.apiId))) {
                    reply = Reply.fail(failCode, "failed by the stand-in server");
                    failCode = null;
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                Route route = routes.get(call.productId + "/" + call.apiId);
                reply = route != null ? route.answer(call) : Reply.ok();
            }
            JSONObject header = new JSONObject()
                    .put("transactionId", call.transactionId)
                    .put("isSuccessful", reply.successful)
                    .put("resultCode", reply.resultCode)
                    .put("resultMessage", reply.resultMessage);
            JSONObject packet = new JSONObject(reply.fields.toString()).put("header", header);
            send(conn, packet.toString());
        } catch (JSONException e) {
            System.err.println("stand-in server: bad packet " + e.getMessage());
        }
    }
}
