/*
 * Tests the web socket layer against the SDK's test server. WebSocketClient retries an unreachable
 * URL with growing timeouts, then fails over to the next URL. GamebaseWebSocketManager routes
 * replies to their requests, fails withheld or cut requests, and nulls values with invalid
 * characters under checked keys. Requests queued before a connection are sent or answered once.
 * setUp registers an echo route so each answer shows which request it belongs to. Because the
 * manager is a singleton, open() points it at this test's server before use.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;
import com.pridalio.android.gamebase.socket.IGamebaseSocket;
import com.pridalio.android.gamebase.websocket.DefaultWebSocket;
import com.pridalio.android.gamebase.websocket.ReconnectListener;
import com.pridalio.android.gamebase.websocket.SocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationSocketTest {

    private SdkTestSupport sdk;
    private StandInServer server;
    /**
     * Process-wide singleton shared with other tests, so its state and the static timeout must be
     * restored.
     */
    private final GamebaseWebSocketManager manager = GamebaseWebSocketManager.getInstance();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        server = sdk.server;
        // The echo reply returns the request's n value, which lets a test tell which request a
        // reply answers.
        server.route("test", "echo", call -> StandInServer.Reply.ok(new JSONObject().put("echo", call.value("n"))));
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Looks for report log lines about the echo request that mention the given key, to see which
     * parameters were reported.
     */
    private static boolean reported(String key) {
        return ShadowLog.getLogsForTag("GamebaseInternalReport").stream()
                .anyMatch(l -> l.msg.startsWith("WebSocket.request(echo)") && l.msg.contains(key));
    }

    /**
     * Port 0 yields a free local port, and closing the socket leaves nothing listening there, so
     * connections to this URL are refused.
     */
    private static String unreachableUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "ws://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static SocketRequest echo(String n) {
        // The first two arguments match the route registered in setUp, and n carries the value the
        // server echoes back.
        SocketRequest request = new SocketRequest("test", "echo", "v1", "app", null, 0) { };
        request.putParameter("n", n);
        return request;
    }

    /**
     * Bundles both callback arguments so one CompletableFuture can carry them.
     */
    private static final class Answer {
        final ServerResponse response;
        final GamebaseException error;

        Answer(ServerResponse response, GamebaseException error) {
            this.response = response;
            this.error = error;
        }
    }

    /**
     * Adapts the manager's callback to a future per request, so answers can be read in any order.
     */
    private CompletableFuture<Answer> request(SocketRequest request) {
        CompletableFuture<Answer> answer = new CompletableFuture<>();
        manager.request(request, (info, response, error) -> answer.complete(new Answer(response, error)));
        return answer;
    }

    /**
     * Fails the test if the manager cannot connect to this test's server within five seconds.
     */
    private void open() throws Exception {
        manager.initialize(server.getUrl(), null);
        CompletableFuture<GamebaseException> opened = new CompletableFuture<>();
        manager.connectSocket((socket, error) -> opened.complete(error));
        assertNull(opened.get(5, TimeUnit.SECONDS));
    }

    /**
     * Each connect attempt is recorded as the URL plus its timeout before connecting, and the
     * listener records which kind of reconnect happened.
     */
    private static WebSocketClient client(List<String> urls, List<String> attempts, List<String> reconnects) {
        WebSocketClient client = new WebSocketClient.Builder(RuntimeEnvironment.getApplication()).setUrls(urls)
                .setSocket(new DefaultWebSocket() {
                    @Override
                    public void connect(String url, long timeoutMs) {
                        attempts.add(url + " " + timeoutMs);
                        super.connect(url, timeoutMs);
                    }
                }).build();
        client.setListener(new ReconnectListener() {
            @Override
            public void onReconnectedWithNextUrl(IGamebaseSocket socket, int retryCount) {
                reconnects.add("next url");
            }

            @Override
            public void onReconnected(IGamebaseSocket socket, int retryCount) {
                reconnects.add("same url");
            }

            @Override
            public void onReconnectFailed(GamebaseException e, int urlIndex) {
                reconnects.add("failed " + e.getCode() + " at " + urlIndex);
            }
        });
        return client;
    }

    @Test
    public void connectRetriesAnUnreachableUrlWithGrowingTimeoutsThenTheNextUrlAndReportsWhenAllFail() throws Exception {
        String dead = unreachableUrl();
        List<String> attempts = new CopyOnWriteArrayList<>();
        List<String> reconnects = new CopyOnWriteArrayList<>();
        WebSocketClient first = client(Arrays.asList(dead, server.getUrl()), attempts, reconnects);
        CompletableFuture<GamebaseException> connected = new CompletableFuture<>();
        first.connect((socket, error) -> connected.complete(error));
        assertNull(connected.get(5, TimeUnit.SECONDS));
        assertTrue(first.isConnected());
        // Example: the dead URL is tried at 4000, 8000 and 16000 ms, doubling each time. The next
        // URL then starts again at 4000 and connects, and this is reported as a single next-url
        // reconnect.
        assertEquals(Arrays.asList(dead + " 4000", dead + " 8000", dead + " 16000", server.getUrl() + " 4000"), attempts);
        assertEquals(Collections.singletonList("next url"), reconnects);
        first.disconnect(null);

        attempts.clear();
        reconnects.clear();
        WebSocketClient failing = client(Collections.singletonList(dead), attempts, reconnects);
        CompletableFuture<GamebaseException> failed = new CompletableFuture<>();
        failing.connect((socket, error) -> failed.complete(error));
        // With only the dead URL, three attempts are used up, connect fails with 110, and
        // onReconnectFailed reports it once with urlIndex 1.
        assertEquals(110, failed.get(5, TimeUnit.SECONDS).getCode());
        assertEquals(3, attempts.size());
        assertEquals(Collections.singletonList("failed 110 at 1"), reconnects);
    }

    @Test
    public void repliesReachTheirCallbacksByTransactionIdAndWithheldOrCutRequestsFail() throws Exception {
        open();
        CompletableFuture<Answer> a = request(echo("a"));
        CompletableFuture<Answer> b = request(echo("b"));
        // b is awaited before a, and each reply carries its own echo value, so every reply reaches
        // the callback of the request that sent it.
        assertEquals("b", b.get(5, TimeUnit.SECONDS).response.getJsonObject().getString("echo"));
        assertEquals("a", a.get(5, TimeUnit.SECONDS).response.getJsonObject().getString("echo"));

        // TIMEOUT_MS is a static field set to 500 ms by reflection so the withheld reply times out
        // quickly, and the finally block restores it for the shared manager.
        Field timeout = GamebaseWebSocketManager.class.getDeclaredField("TIMEOUT_MS");
        timeout.setAccessible(true);
        long original = timeout.getLong(null);
        timeout.setLong(null, 500);
        try {
            // With the next echo reply held back, the request ends with no response, code 101 and
            // a trackingTime extra.
            server.withholdNext("echo");
            Answer late = request(echo("late")).get(5, TimeUnit.SECONDS);
            assertNull(late.response);
            assertEquals(101, late.error.getCode());
            assertNotNull(late.error.getExtra("trackingTime"));
        } finally {
            timeout.setLong(null, original);
        }

        // The request is held back again. Once the server has received it, closing every
        // connection must fail the pending request with 110.
        server.withholdNext("echo");
        int sent = server.calls().size();
        CompletableFuture<Answer> cut = request(echo("cut"));
        SdkTestSupport.waitUntil(() -> server.calls().size() > sent);
        server.closeAll();
        Answer answer = cut.get(5, TimeUnit.SECONDS);
        assertNull(answer.response);
        assertEquals(110, answer.error.getCode());
    }

    @Test
    public void launchingCheckListsNullAndReportInvalidCharactersUnderCheckedKeysOnly() throws Exception {
        open();
        // Launching info sets the quote mark as invalid and TOKEN as the checked keyword. Keys
        // containing the keyword in any letter case whose value has a quote are sent as null and
        // reported. n, which has a quote but no keyword, and userToken, which has no quote, pass
        // unchanged.
        manager.onLaunchingInfoUpdate(ValueObject.fromJson(
                "{\"encryptionInvalidCharacters\":[\"'\"],\"encryptionCheckingKeywords\":[\"TOKEN\"]}", LaunchingInfo.class));
        SocketRequest request = echo("x'y");
        request.putParameter("accessToken", "a'b");
        request.putParameter("userToken", "plain");
        request.putPayload("idToken", "c'd");
        assertTrue(request(request).get(5, TimeUnit.SECONDS).response.isSuccessful());

        StandInServer.Call call = server.calls().get(server.calls().size() - 1);
        // The key is still present with a null value, so masking replaces the value but keeps the
        // key.
        assertTrue(call.parameters.has("accessToken"));
        assertNull(call.value("accessToken"));
        assertNull(call.value("idToken"));
        assertEquals("x'y", call.value("n"));
        assertEquals("plain", call.value("userToken"));
        SdkTestSupport.waitUntil(() -> reported("'accessToken'") && reported("'idToken'"));
        assertFalse(reported("'n'") || reported("'userToken'"));
        // Neither masked value may appear in any log line.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).matches("(?s).*(a'b|c'd).*")));
    }

    @Test
    public void requestsQueuedBehindAFailingConnectAreSentOrAnsweredOnce() throws Exception {
        // Requests sent before connecting are queued. The client connects by itself, failing over
        // from the dead URL, and then sends both, including b, which has a null callback.
        String dead = unreachableUrl();
        WebSocketClient client = client(Arrays.asList(dead, server.getUrl()), new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>());
        int sent = server.calls().size();
        CompletableFuture<ServerResponse> a = new CompletableFuture<>();
        client.sendRequest(echo("a"), (socket, response, error) -> a.complete(response));
        client.sendRequest(echo("b"), null);
        assertEquals("a", a.get(10, TimeUnit.SECONDS).getJsonObject().getString("echo"));
        // Exactly two echo calls reach the server, so each queued request is sent once.
        SdkTestSupport.waitUntil(() -> server.calls().size() == sent + 2);
        client.disconnect(null);

        List<GamebaseException> answers = new CopyOnWriteArrayList<>();
        WebSocketClient failing = client(Collections.singletonList(dead), new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>());
        // With only the dead URL the queued request is answered with an error once. A later
        // explicit connect fails with 110 and must not answer it a second time.
        failing.sendRequest(echo("c"), (socket, response, error) -> answers.add(error));
        CompletableFuture<GamebaseException> again = new CompletableFuture<>();
        SdkTestSupport.waitUntil(() -> !answers.isEmpty());
        failing.connect((socket, error) -> again.complete(error));
        assertEquals(110, again.get(10, TimeUnit.SECONDS).getCode());
        assertEquals(1, answers.size());
        assertEquals(110, answers.get(0).getCode());
    }
}
