/*
 * Checks how server messages fan out. A push sent over the web socket reaches ServerPushListeners
 * at once, while ServerPushEvent callbacks and GamebaseEventHandlers run on the main thread and
 * are held while the app is in background until onForeground. It also checks that ObserverManager
 * delivers data to the event handler first and then to each observer once. seen records every
 * delivery with a thread label, so order and thread are asserted together. tearDown removes the
 * handler because GamebaseEventHandlerManager is static and outlives the test.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.lifecycle.LifecycleListener;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationServerPushTest {

    /**
     * Deliveries may arrive from socket threads while the test thread reads, so a copy-on-write
     * list is used.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final GamebaseEventHandler eventHandler = message -> seen.add(thread() + "event " + message.category + " " + message.data);

    /**
     * Labels each record with whether the callback ran on the main looper.
     */
    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
    }

    @After
    public void tearDown() {
        GamebaseEventHandlerManager.removeEventHandler(eventHandler);
    }

    @Test
    public void kickoutPushReachesPushEventsAndEventHandlersOnTheMainThreadAndWaitsWhileInBackground() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        StandInServer server = sdk.server;
        GamebaseWebSocketManager manager = GamebaseWebSocketManager.getInstance();
        ServerPushEventManager pushes = ServerPushEventManager.getInstance();
        ServerPushEvent pushEvent = message -> seen.add(thread() + "push " + message.type + " " + message.data);
        List<String> arrived = new CopyOnWriteArrayList<>();
        ServerPushListener listener = data -> arrived.add(data.type);
        // The foreground-state listener is taken from the push manager so the test can move the
        // app to background and back directly.
        LifecycleListener appState = pushes.getForegroundState();
        pushes.addServerPushEvent(pushEvent);
        pushes.addListener(listener);
        GamebaseEventHandlerManager.addEventHandler(eventHandler);
        try {
            manager.initialize(server.getUrl(), null);
            CompletableFuture<GamebaseException> opened = new CompletableFuture<>();
            // A null error within five seconds means the socket opened.
            manager.connectSocket((socket, error) -> opened.complete(error));
            assertNull(opened.get(5, TimeUnit.SECONDS));

            // One appKickout push must produce four main-thread deliveries. For each of two event
            // names, the handler comes first and gets serverPush plus the name, with JSON holding
            // extras and popup. The push event follows and gets the plain name with only the
            // extras text.
            server.push("appKickout", new JSONObject().put("title", "Bye"), "maintenance", "disconnect");
            SdkTestSupport.waitUntil(() -> seen.size() == 4);
            String extras = "{\"extras\":\"maintenance\",\"popup\":{\"title\":\"Bye\"}}";
            assertEquals(Arrays.asList(
                    "main event serverPushAppKickoutMessageReceived " + extras,
                    "main push appKickoutMessageReceived maintenance",
                    "main event serverPushAppKickout " + extras,
                    "main push appKickout maintenance"), seen);
            // The kickout disconnects the socket, which is why the background part connects again.
            SdkTestSupport.waitUntil(() -> !manager.isConnected());

            seen.clear();
            // In background the push still reaches the listener, but draining the main looper
            // produces no handler or push-event call.
            appState.onBackground();
            manager.connectSocket((socket, error) -> { });
            SdkTestSupport.waitUntil(manager::isConnected);
            server.push("kickout", null, "later");
            SdkTestSupport.waitUntil(() -> arrived.contains("kickout"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(seen.isEmpty());
            // Returning to foreground releases the held push as one handler event followed by one
            // push event.
            appState.onForeground();
            SdkTestSupport.waitUntil(() -> seen.size() == 2);
            assertEquals(Arrays.asList("main event serverPushKickout {\"extras\":\"later\"}", "main push kickout later"), seen);
        } finally {
            // Restoring foreground here keeps a failed assertion from leaving the singleton in
            // background for later tests.
            appState.onForeground();
            pushes.removeServerPushEvent(pushEvent);
            pushes.removeListener(listener);
            sdk.close();
        }
    }

    @Test
    public void observerDataReachesTheEventHandlerThenEveryObserverOnce() {
        ObserverManager observers = ObserverManager.getInstance();
        Observer first = message -> seen.add("first " + message.type + " " + message.data.get("code"));
        Observer second = message -> seen.add("second " + message.type + " " + message.data.get("message"));
        observers.addObserver(first);
        observers.addObserver(second);
        // first is added twice, yet the expected list holds it once, so adding an observer again
        // does not duplicate delivery.
        observers.addObserver(first);
        GamebaseEventHandlerManager.addEventHandler(eventHandler);
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", 7);
            data.put("message", "lost");
            data.put("data", "x");
            // Delivery is synchronous, since the assertion follows without waiting. The handler
            // gets category observer plus the capitalized type, and its JSON renames the data key
            // to extras, while observers read the map as given.
            observers.registerObserverData(new ObserverData("heartbeat", data));
            assertEquals(Arrays.asList(
                    "main event observerHeartbeat {\"code\":7,\"message\":\"lost\",\"extras\":\"x\"}",
                    "first heartbeat 7",
                    "second heartbeat lost"), seen);
        } finally {
            observers.removeObserver(first);
            observers.removeObserver(second);
        }
    }
}
