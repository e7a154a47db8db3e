/*
 * Tests AppActivity by sending it platform commands the way Lua does and reading two static
 * recorders. lua holds the calls that reach the Lua side, as "call <function> <payload>" or
 * "release <function>". hub holds the calls that reach SdkManager. start() turns billing off,
 * builds a resumed activity, saves what creation sent to the hub in atStart and clears both
 * recorders. It then registers Lua handler 1, so replies read "call 1 ...". Reply payloads start
 * with the command number and separate fields with |.
 */
package com.velraren.digisoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.android.vending.util.IabHelper;
import com.raldanex.lua.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import unnamed.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Static lists, so entries carry across activities and tests until a test clears them.
     */
    private final List<String> lua = Cocos2dxLuaJavaBridge.received;
    private final List<String> hub = SdkManager.received;
    private ActivityController<AppActivity> ctl;
    private AppActivity app;
    private List<String> atStart;

    @Before
    public void start() {
        // Also empties the stub store's owned purchases and order counter, so tests don't share
        // purchases.
        IabHelper.setBillingAvailable(false);
        hub.clear();
        ctl = Robolectric.buildActivity(AppActivity.class).setup();
        app = ctl.get();
        atStart = new ArrayList<>(hub);
        hub.clear();
        lua.clear();
        LuaJavaBridge.registerScriptHandler("game", 1);
    }

    // As Lua sends it: through LuaJavaBridge to the current activity.
    private void cmd(int seq, int cmd, String params) {
        LuaJavaBridge.handlePlatformRequest(seq, cmd, params);
        // Idles the main looper so work the activity posts to the UI thread runs before the test
        // reads the recorders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webviewGoBackAndIgnoredCommandsStayInTheApp() {
        cmd(0, 192, "https://example.org/news");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/news", web.getDataString());
        // These command numbers get no reply to Lua, and the final hub check shows they are not
        // forwarded either.
        for (int c : new int[] {3000, 4009, 4010, 4012}) cmd(0, c, "x");
        assertEquals(List.of(), lua);
        // 2603 moves the task back, kills the process and still sends Lua a reply, under command
        // 210 rather than 2603.
        cmd(0, 2603, "");
        assertTrue(shadowOf(app).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of("call 1 210||||||0"), lua);
        assertEquals(List.of(), hub);
    }

    @Test
    public void withoutBillingSetupRunsOnceAndPurchasesAreOnlyLogged() {
        cmd(0, 220, "");
        // The second 220 adds no reply because setup runs only once; the failure carries the
        // store's code 3 and its message.
        cmd(0, 220, "");
        // With billing unavailable the purchase reaches neither Lua nor the hub.
        cmd(0, 40, "pay1|o1|info1|||||||3");
        assertEquals("1361890207", AppActivity.gasSku);
        assertEquals(List.of("call 1 220|||fail|3|Billing service unavailable on device.|||0"), lua);
        assertEquals(List.of(), hub);
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() {
        IabHelper.setBillingAvailable(true);
        cmd(0, 220, "");
        cmd(0, 40, "pay1|o1|info1|||||||3");
        // The reply echoes o1 and info1 from the params and adds the stub's order-1 and pay1.
        assertEquals(List.of("call 1 220|||ok|||0", "call 1 40|||ok|o1|info1|order-1|pay1|||0"), lua);
    }

    @Test
    public void blockedPurchaseIsKeptAndConsumedAtTheNextStart() {
        IabHelper.setBillingAvailable(true);
        cmd(0, 220, "");
        // Command 10 both reaches the hub and switches blocking: after "0" the purchase is
        // reported blocked, and after "1" the next one goes through.
        cmd(0, 10, "0");
        cmd(0, 40, "pay1|o1|info1|||||||3");
        cmd(0, 10, "1");
        cmd(0, 40, "pay2|o2|info2|||||||4");
        assertEquals(List.of("call 1 220|||ok|||0", "call 1 40|||blocked|o1|info1|order-1|pay1|||0",
                "call 1 40|||ok|o2|info2|order-2|pay2|||0"), lua);
        assertEquals(List.of("request 0 10 0", "request 0 10 1"), hub);
        lua.clear();
        // A new activity setting up billing again finds order-1 still owned in the static stub
        // store, consumes it and reports it as ok, with null where o1 and info1 were.
        Robolectric.buildActivity(AppActivity.class).setup();
        cmd(0, 220, "");
        assertEquals(List.of("call 1 220|||ok|||0", "call 1 40|||ok|null|null|order-1|pay1|||0"), lua);
    }

    @Test
    public void loginRunsThePlatformLoginAndEvery4028ReachesTheHub() {
        // A 4028 that is not a login goes only to the hub.
        cmd(0, 4028, "r1,role");
        assertEquals(List.of(), lua);
        // A login first runs the user session and platform SDK steps, then forwards the request;
        // Lua gets one ok reply holding two 36-character hex-and-dash values.
        cmd(0, 4028, "r1,login,u1");
        assertTrue(AppActivity.isLoggedIn(app));
        assertEquals(List.of("request 0 4028 r1,role", "UserSession.onLogin u1", "PlatformSdk.initialize",
                "PlatformSdk.handleIntent null", "PlatformSdk.setListener", "PlatformSdk.start",
                "request 0 4028 r1,login,u1"), hub);
        assertEquals(1, lua.size());
        assertTrue(lua.get(0), lua.get(0).matches("call 1 4028\\|\\|\\|ok\\|[-0-9a-f]{36}\\|[-0-9a-f]{36}\\|\\|\\|0"));
    }

    @Test
    public void otherCommandsEngineMessagesAndLifecycleReachTheHub() {
        // Creation sends the bridge name, then onStart and onResume.
        assertEquals(List.of("SdkBridge Digisoul", "onStart", "onResume"), atStart);
        // The seq 7 is used as the Lua function: it gets success and is then released, while the
        // hub gets the request.
        cmd(7, 77, "x");
        // Engine messages -1000 and -1001 reach the hub as seq 0 requests with empty params.
        app.handleMessage(Message.obtain(null, -1000));
        app.handleMessage(Message.obtain(null, -1001));
        app.onActivityResult(5, 0, null);
        // Stop adds no hub entry; pause also reaches UserSession.
        ctl.pause().stop().destroy();
        assertEquals(List.of("request 7 77 x", "request 0 -1000 ", "request 0 -1001 ", "onActivityResult 5 0",
                "onPause", "UserSession.onPause", "onDestroy"), hub);
        assertEquals(List.of("call 7 success", "release 7"), lua);
    }

    @Test
    public void creationRunsTheActivitySetupOnce() {
        List<Activity> created = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // The callback is registered after start() built its activity, so exactly one entry, the
        // second activity, shows creation reported once.
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(List.of(second), created);
    }

    @Test
    public void exitConfirmShowsTwoButtonDialog() {
        app.showExitConfirmDialog();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(d).getMessage().toString());
        assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel dismisses the dialog and leaves the activity running.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(app.isFinishing());
    }

    @Test
    public void luaGetsResponsesOnlyAfterRegistrationAndCallbacksOnce() {
        // With no handler registered (0), the response is dropped.
        LuaJavaBridge.sluaFunc = 0;
        app.handlePlatformResponse(5, "x", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), lua);
        LuaJavaBridge.registerScriptHandler("p", 2);
        app.handlePlatformResponse(5, "x", 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The string argument does not appear in what Lua receives: only function 9's success and
        // release do.
        LuaJavaBridge.callbackLua("anything", 9);
        assertEquals(List.of("call 2 5|||x|||3", "call 9 success", "release 9"), lua);
        assertEquals(5, LuaJavaBridge.addTwoNumbers(2, 3));
    }
}
