/*
 * Gives each Robolectric test a fresh SDK environment, plus helpers to capture callbacks and to
 * poll. The constructor starts the local server, resets GamebaseCore by reflection, runs the init
 * provider and builds an activity, in that order, so the provider writes into the reset core.
 * Result fits both callback shapes and holds its fields as volatile so the polling test thread
 * sees them. await and waitUntil run the main looper between checks so callbacks posted there can
 * run. close disconnects the web socket manager and stops the server.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * Shared SDK fixture for Robolectric tests (a test calls it from @Before / @After):
 *   sdk = new SdkTestSupport();          // stand-in server on 127.0.0.1:0, an Activity, GamebaseInitProvider run
 *   sdk.initialize();                    // GamebaseCore.initialize with server.getUrl(); fails the test on error
 *   Result<AuthToken> r = SdkTestSupport.await(cb -> GamebaseCore.AuthHelper.login(sdk.activity, "guest", null, cb));
 *   sdk.close();                         // in @After
 * Each new fixture is a fresh app start: the SDK is not initialized and activeApp runs for this test's
 * application. await/waitUntil idle the main looper and give up after 20 s.
 */
public final class SdkTestSupport implements AutoCloseable {
    /**
     * The limit shared by await and waitUntil. For example, a condition still false 20000 ms after
     * the start ends the test with an AssertionError.
     */
    public static final long TIMEOUT_MS = 20000;

    public final StandInServer server;
    public final ActivityController<Activity> controller;
    public final Activity activity;

    /** A callback of either shape, holding what came back. */
    public static final class Result<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        /**
         * These fields are volatile because the test thread reads them while a callback may write
         * them from another thread. done is written last, so a reader that sees it true also sees
         * data and error.
         */
        public volatile boolean done;
        public volatile T data;
        public volatile GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException exception) {
            this.data = data;
            this.error = exception;
            done = true;
        }

        @Override
        public void onCallback(GamebaseException exception) {
            // The data-less callback goes through the two-argument form, so data becomes null and
            // done is still set.
            onCallback(null, exception);
        }

        /** The error code, or 0 on success. */
        public int code() {
            // For example, an error with code 2 gives 2, and a success gives 0.
            return error == null ? 0 : error.getCode();
        }
    }

    public SdkTestSupport() throws Exception {
        server = StandInServer.listen();
        // The reset has to come before the provider is created, because freshStart clears the app
        // context that the provider then sets.
        freshStart();
        // Robolectric does not create the manifest's providers at application start; this creates
        // GamebaseInitProvider from its manifest entry and runs its onCreate, as Android does.
        Robolectric.buildContentProvider(GamebaseInitProvider.class).create();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** A configuration builder that points the SDK at this fixture's server. */
    public GamebaseConfiguration.Builder configuration() {
        // The app id, version and GG value are the same for every test. Only the server URL
        // changes, because each fixture's server listens on its own port.
        return GamebaseConfiguration.newBuilder("test-app", "1.0.0", "GG").setServerUrl(server.getUrl());
    }

    /** Initializes with the default configuration; the test fails unless it succeeds. */
    public LaunchingInfo initialize() {
        Result<LaunchingInfo> result = initialize(configuration().build());
        // The error goes into the assertion message, so a failed initialize shows its cause.
        assertNull("initialize: " + result.error, result.error);
        return result.data;
    }

    public Result<LaunchingInfo> initialize(GamebaseConfiguration configuration) {
        // This calls GamebaseCore directly rather than Gamebase.initialize, and it returns the
        // Result even on error so the caller can check it.
        return await(cb -> GamebaseCore.getInstance().initialize(activity, configuration, cb));
    }

    /** Runs start with a fresh Result and waits until it is called back. */
    public static <T> Result<T> await(Consumer<Result<T>> start) {
        Result<T> result = new Result<>();
        // start must pass the Result to the SDK as its callback. If nothing ever calls it back,
        // waitUntil fails after TIMEOUT_MS.
        start.accept(result);
        waitUntil(() -> result.done);
        return result;
    }

    /** Idles the main looper until condition holds; fails after TIMEOUT_MS. */
    public static void waitUntil(BooleanSupplier condition) {
        // The looper is idled before every check, so work already posted runs first. The deadline
        // is only tested after a failed check, so a condition that turns true on the last pass
        // still succeeds.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + TIMEOUT_MS + " ms");
            }
            try {
                // The short sleep lets work on other threads move forward between polls without a
                // busy spin.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * GamebaseCore as a new process has it: the last round's modules shut down, then every
     * module field, the app context and the initialized flag unset, a new web view manager (the
     * executor is kept).
     */
    static void freshStart() throws ReflectiveOperationException {
        GamebaseCore core = GamebaseCore.getInstance();
        // shutdownModules runs first because it needs the module references that the loop below
        // sets to null.
        Method shutdown = GamebaseCore.class.getDeclaredMethod("shutdownModules");
        shutdown.setAccessible(true);
        shutdown.invoke(core);
        for (Field f : GamebaseCore.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Static and final fields are left alone, and so are executor and dataListeners by
            // name. Every other field becomes false if it is a boolean, a new
            // GamebaseWebViewManager if it has that type, and null otherwise.
            if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().equals("executor")
                    && !f.getName().equals("dataListeners")) {
                f.setAccessible(true);
                f.set(core, f.getType() == boolean.class ? (Object) false
                        : f.getType() == GamebaseWebViewManager.class ? new GamebaseWebViewManager() : null);
            }
        }
    }

    @Override
    public void close() throws InterruptedException {
        // GamebaseWebSocketManager is a singleton that lives across tests. It is disconnected
        // before the server stops so the next fixture does not start with a connection to this
        // one.
        GamebaseWebSocketManager.getInstance().disconnect();
        server.shutdown();
    }
}
