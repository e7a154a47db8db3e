/*
 * Tests the SDK's service helpers against the local server: push registration and queries,
 * incoming push through PushFCMListener, showing and updating terms, image notices, analytics,
 * module loading and the logger. Each test gets a new SdkTestSupport and usually initializes and
 * logs in as guest. It then checks both the callback results and what the server recorded, read
 * back through ServiceRoutes. Web view flows are run by hand. openedWebView takes the intent the
 * SDK started for result and builds that activity. navigate gives a URL to the page's
 * WebViewClient and, if the page closes, forwards its result code to GamebaseCore.onActivityResult
 * as a game's activity would.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nhncloud.android.logger.LogLevel;
import com.nhncloud.android.push.NhnCloudPush;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.BaseEnvironment;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.push.fcm.PushFCMListener;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import standin.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The terms tests register this URL on the server with seq 3 and version 1.0. openedWebView
     * expects the terms page to load it.
     */
    private static final String TERMS_URL = "https://terms.test/3";
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    private String login() {
        // A guest login with no extra data that fails the test on error. The user id is returned
        // so server records can be looked up for that user.
        SdkTestSupport.Result<AuthToken> r = await(cb -> GamebaseCore.AuthHelper.login(sdk.activity, "guest", null, cb));
        assertNull(r.error);
        return r.data.getUserId();
    }

    /** The fullscreen web view the SDK asked the host activity to start, running. */
    private WebViewActivity openedWebView(String url) throws Exception {
        // This takes and removes the next started-for-result intent, so each call uses up one web
        // view launch.
        Intent intent = shadowOf(sdk.activity).getNextStartedActivityForResult().intent;
        assertEquals(url, intent.getStringExtra(WebViewIntent.EXTRA_URL));
        // The SDK's intent is used to build a GamebaseWebViewActivity, which the method then
        // handles through its WebViewActivity type.
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, intent).setup().get();
    }

    /** The page navigates to url, then the page's result goes back to the SDK as the game forwards it. */
    private static void navigate(WebViewActivity page, String url, boolean closes) throws Exception {
        // The page's WebView is read from its private webView field by reflection.
        java.lang.reflect.Field f = WebViewActivity.class.getDeclaredField("webView");
        f.setAccessible(true);
        WebView view = (WebView) f.get(page);
        // Giving the URL to the client has the same effect as the page navigating there. Idling
        // runs whatever the client posts, such as finishing the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        // closes says whether this URL should finish the page. For example, an image notice click
        // leaves it open, while termsclose or close finishes it.
        assertEquals(closes, page.isFinishing());
        if (closes) {
            // 38290 is the request code these terms and notice pages are answered with here. The
            // page's own result code is passed on unchanged.
            GamebaseCore.getInstance().onActivityResult(38290, shadowOf(page).getResultCode(), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pushRegistersAndQueriesForTheLoggedInUser() {
        sdk.initialize();
        // Before any login, queryPush fails with error code 2.
        assertEquals(2, SdkTestSupport.<PushConfiguration>await(cb -> GamebaseCore.PushHelper.queryPush(sdk.activity, cb)).code());
        String userId = login();

        // The flags mean push enabled, no ad agreement and night ads agreed. They are registered
        // for the guest user who just logged in.
        assertEquals(0, await(cb -> GamebaseCore.PushHelper.registerPush(sdk.activity, new PushConfiguration(true, false, true), cb)).code());
        GamebasePushTokenInfo info = SdkTestSupport.<GamebasePushTokenInfo>await(cb -> GamebaseCore.PushHelper.queryTokenInfo(sdk.activity, cb)).data;
        // The token info has to carry the push library's token for this context, the logged-in
        // user id and the FCM type.
        assertEquals(NhnCloudPush.registerToken(sdk.activity), info.getToken());
        assertEquals(userId, info.getUserId());
        assertEquals("FCM", info.getPushType());
        assertTrue(info.getAgreement().isPushEnabled() && !info.getAgreement().isAdAgreement() && info.getAgreement().isAdAgreementNight());
        // After a registration without notification options, showing notifications in the
        // foreground stays off.
        assertFalse(GamebaseCore.PushHelper.getNotificationOptions(sdk.activity).isForegroundEnabled());

        // The second registration replaces the stored agreement and also stores these options.
        // getNotificationOptions then returns foreground on, priority 1 and the icon name ic_push.
        GamebaseNotificationOptions options = new GamebaseNotificationOptions(true, false, true, 1, "ic_push", null);
        assertEquals(0, await(cb -> GamebaseCore.PushHelper.registerPush(sdk.activity, new PushConfiguration(false, true, false), options, cb)).code());
        PushConfiguration agreed = SdkTestSupport.<PushConfiguration>await(cb -> GamebaseCore.PushHelper.queryPush(sdk.activity, cb)).data;
        assertTrue(!agreed.isPushEnabled() && agreed.isAdAgreement());
        GamebaseNotificationOptions stored = GamebaseCore.PushHelper.getNotificationOptions(sdk.activity);
        assertTrue(stored.isForegroundEnabled() && stored.getPriority() == 1 && "ic_push".equals(stored.getSmallIconName()));

        NotificationManager manager = (NotificationManager) sdk.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // queryNotificationAllowed follows the system NotificationManager. It is true at first and
        // false once notifications are disabled there.
        assertEquals(Boolean.TRUE, SdkTestSupport.<Boolean>await(cb -> GamebaseCore.PushHelper.queryNotificationAllowed(sdk.activity, cb)).data);
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(Boolean.FALSE, SdkTestSupport.<Boolean>await(cb -> GamebaseCore.PushHelper.queryNotificationAllowed(sdk.activity, cb)).data);
    }

    @Test
    public void receivedPushTapOpensLauncherWithDataUnlessSuppressed() throws Exception {
        Application app = sdk.activity.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An explicit broadcast to PushFCMListener with a title, a body and one extra field that
        // should reach the opened activity.
        Intent push = new Intent(app, PushFCMListener.class).putExtra("title", "Hello").putExtra("body", "World").putExtra("gift", "42");
        // While suppression is on, the broadcast posts no notification. The finally block turns
        // the static flag off again so later steps and tests are not affected.
        BaseEnvironment.setPushSuppressionEnabled(true);
        try {
            app.sendBroadcast(push);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        } finally {
            BaseEnvironment.setPushSuppressionEnabled(false);
        }

        app.sendBroadcast(push);
        // The notification appears with id 1 and is polled for, because it may be posted after the
        // looper has idled once.
        waitUntil(() -> shadowOf(manager).getNotification(1) != null);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts the launcher activity. The extra gift value is copied
        // across and FLAG_ACTIVITY_CLEAR_TOP is set.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velraren.digisoul.AppActivity", opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("gift"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void termsViewAgreedOnlyThroughTermsClose() throws Exception {
        ServiceRoutes.setTerms(sdk.server, 3, "1.0", TERMS_URL);
        sdk.initialize();
        assertFalse(GamebaseCore.TermsHelper.isTermsAgreed());
        GamebaseQueryTermsResult query = SdkTestSupport.<GamebaseQueryTermsResult>await(cb -> GamebaseCore.TermsHelper.queryTerms(sdk.activity, cb)).data;
        // Before agreement, queryTerms reports that the user needs to agree and returns the
        // server's seq 3.
        assertTrue(query.isNeedToAgree());
        assertEquals(3, query.getTermsSeq());

        SdkTestSupport.Result<GamebaseDataContainer> left = new SdkTestSupport.Result<>();
        GamebaseCore.TermsHelper.showTerms(sdk.activity, null, left);
        // showTerms opens the web view asynchronously, so the test waits until the intent is
        // recorded before taking it.
        waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null);
        WebViewActivity page = openedWebView(TERMS_URL);
        // Leaving with back still calls back without error, but the terms stay unagreed and the
        // server still asks for agreement.
        page.onBackPressed();
        GamebaseCore.getInstance().onActivityResult(38290, shadowOf(page).getResultCode(), null);
        waitUntil(() -> left.done);
        assertNull(left.error);
        assertFalse(GamebaseCore.TermsHelper.isTermsAgreed());
        assertTrue(SdkTestSupport.<GamebaseQueryTermsResult>await(cb -> GamebaseCore.TermsHelper.queryTerms(sdk.activity, cb)).data.isNeedToAgree());

        SdkTestSupport.Result<GamebaseDataContainer> shown = new SdkTestSupport.Result<>();
        GamebaseCore.TermsHelper.showTerms(sdk.activity, null, shown);
        waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null);
        navigate(openedWebView(TERMS_URL), "gamebase://termsclose", true);
        waitUntil(() -> shown.done);
        assertNull(shown.error);
        JSONObject result = new JSONObject(shown.data.getData());
        assertTrue(result.getBoolean("showTermsView"));
        assertEquals(3, result.getInt("termsSeq"));
        assertTrue(GamebaseCore.TermsHelper.isTermsAgreed());

        assertFalse(SdkTestSupport.<GamebaseQueryTermsResult>await(cb -> GamebaseCore.TermsHelper.queryTerms(sdk.activity, cb)).data.isNeedToAgree());
        // Once the terms are agreed, showTerms calls back with showTermsView false and starts no
        // web view.
        SdkTestSupport.Result<GamebaseDataContainer> again = await(cb -> GamebaseCore.TermsHelper.showTerms(sdk.activity, null, cb));
        assertFalse(new JSONObject(again.data.getData()).getBoolean("showTermsView"));
        assertNull(shadowOf(sdk.activity).getNextStartedActivityForResult());
    }

    @Test
    public void updateTermsIsSentAndKeptAcrossInitialization() throws Exception {
        ServiceRoutes.setTerms(sdk.server, 3, "1.0", TERMS_URL);
        sdk.initialize();
        String userId = login();
        List<GamebaseUpdateTermsConfiguration.Content> contents = Collections.singletonList(new GamebaseUpdateTermsConfiguration.Content(7, true));
        // Seq 2 and version 0.9 do not match the server's seq 3 and version 1.0, so the update
        // fails with a nonzero code and nothing is agreed.
        assertNotEquals(0, await(cb -> GamebaseCore.TermsHelper.updateTerms(sdk.activity, new GamebaseUpdateTermsConfiguration(2, "0.9", contents), cb)).code());
        assertFalse(GamebaseCore.TermsHelper.isTermsAgreed());

        // The matching seq and version succeed, and the server stores the content as agreed for
        // this user.
        assertEquals(0, await(cb -> GamebaseCore.TermsHelper.updateTerms(sdk.activity, new GamebaseUpdateTermsConfiguration(3, "1.0", contents), cb)).code());
        assertTrue(ServiceRoutes.agreedTerms(sdk.server, userId).getJSONArray("contents").getJSONObject(0).getBoolean("agreed"));
        // After initializing again, isTermsAgreed is still true.
        sdk.initialize();
        assertTrue(GamebaseCore.TermsHelper.isTermsAgreed());
    }

    @Test
    public void imageNoticesLeaveOutTurnedOffOnesReportClicksAndClose() throws Exception {
        // Two notices are registered and are expected to open in this order, n1 and then n2.
        ServiceRoutes.addImageNotice(sdk.server, "n1", "https://notice.test/1");
        ServiceRoutes.addImageNotice(sdk.server, "n2", "https://notice.test/2");
        sdk.initialize();
        List<String> events = new ArrayList<>();
        SdkTestSupport.Result<Object> closed = new SdkTestSupport.Result<>();
        GamebaseCore.ImageNoticeHelper.showImageNotice(sdk.activity, null, closed, (payload, e) -> events.add(payload));
        waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null);
        // action=disable closes the first page, and the SDK then opens the second on its own. On
        // the next showing only n2 opens, so the turned-off notice is left out.
        navigate(openedWebView("https://notice.test/1"), "gamebaseimagenotice://?action=disable", true);
        WebViewActivity second = openedWebView("https://notice.test/2");
        // A click passes its payload to the event listener without closing the page or completing
        // the close callback.
        navigate(second, "gamebaseimagenotice://?action=click&payload=event-7", false);
        assertEquals(Collections.singletonList("event-7"), events);
        assertFalse(closed.done);
        navigate(second, "gamebaseimagenotice://?action=close", true);
        assertTrue(closed.done);
        assertNull(closed.error);

        SdkTestSupport.Result<Object> closedAgain = new SdkTestSupport.Result<>();
        GamebaseCore.ImageNoticeHelper.showImageNotice(sdk.activity, null, closedAgain, (payload, e) -> events.add(payload));
        waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null);
        WebViewActivity only = openedWebView("https://notice.test/2");
        // closeImageNotice finishes the open page from outside it. Forwarding that page's result
        // completes the callback, and no further page is started.
        GamebaseCore.ImageNoticeHelper.closeImageNotice(sdk.activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(only.isFinishing());
        GamebaseCore.getInstance().onActivityResult(38290, shadowOf(only).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closedAgain.done);
        assertNull(shadowOf(sdk.activity).getNextStartedActivityForResult());
    }

    @Test
    public void analyticsSendsUserDataAndLevelUpsOfTheLoggedInUser() throws Exception {
        sdk.initialize();
        String userId = login();
        GameUserData data = new GameUserData(5).setChannelId("ch-1");
        // setUserData keeps this same object in Analytics and sends it to the server for the
        // logged-in user. The test polls because the send is asynchronous.
        GamebaseCore.UserDataHelper.setUserData(data);
        assertSame(data, GamebaseCore.getInstance().getAnalytics().getGameUserData());
        waitUntil(() -> ServiceRoutes.gameUserData(sdk.server, userId) != null);
        assertEquals(5, ServiceRoutes.gameUserData(sdk.server, userId).getInt("userLevel"));
        assertEquals("ch-1", ServiceRoutes.gameUserData(sdk.server, userId).getString("channelId"));

        // Level 6 at time 1234 is recorded on the server as exactly one level-up entry for this
        // user.
        GamebaseCore.UserDataHelper.traceLevelUp(new LevelUpData(6, 1234L));
        waitUntil(() -> ServiceRoutes.levelUps(sdk.server, userId).length() == 1);
        assertEquals(6, ServiceRoutes.levelUps(sdk.server, userId).getJSONObject(0).getInt("userLevel"));
        assertEquals(1234L, ServiceRoutes.levelUps(sdk.server, userId).getJSONObject(0).getLong("levelUpTime"));
    }

    @Test
    public void modulesLoadNothingWhenNoneIsShipped() {
        // With no modules shipped, loading twice, initializing with null arguments, onAuthToken
        // with a null token and clear must all run without throwing. The test passes if nothing
        // throws.
        ModuleManager modules = ModuleManager.getInstance();
        modules.loadModules();
        modules.loadModules();
        modules.initialize(GamebaseWebSocketManager.getInstance(), null, null);
        modules.onAuthToken(null, "guest", null);
        modules.clear();
    }

    @Test
    public void loggerAddsUserFieldsAndTellsTheListenerOfEachLog() {
        List<String> seen = new ArrayList<>();
        // The logger is set up with appKey log-key, and that key is added to every log's fields.
        GamebaseCore.LoggerHelper.initLogger(sdk.activity, new LoggerConfiguration("log-key"));
        // Fields are copied into a TreeMap, so the keys print in sorted order and the expected
        // strings stay fixed.
        GamebaseCore.LoggerHelper.setLogListener((level, message, fields) -> seen.add(level + " " + message + " " + new TreeMap<>(fields)));
        try {
            GamebaseCore.LoggerHelper.setLogField("server", 7);
            GamebaseCore.LoggerHelper.logMessage(LogLevel.INFO, "plain");
            GamebaseCore.LoggerHelper.logFormatted(LogLevel.WARN, "level %d of %s", 3, "ten");
            GamebaseCore.LoggerHelper.logWithFields(LogLevel.ERROR, "with", Collections.singletonMap("k", "v"));
        } finally {
            // The listener is removed in finally so it does not keep collecting logs after this
            // test.
            GamebaseCore.LoggerHelper.setLogListener(null);
        }
        // setLogField adds server=7 to every later log, and per-call fields such as k=v are merged
        // in beside it. The formatted call turns "level %d of %s" with 3 and "ten" into "level 3
        // of ten".
        assertEquals(List.of("INFO plain {appKey=log-key, server=7}",
                "WARN level 3 of ten {appKey=log-key, server=7}",
                "ERROR with {appKey=log-key, k=v, server=7}"), seen);
    }
}
