/*
 * Checks that GamebaseCore's static helper groups refuse work before initialize and reach their
 * modules once it has run, and how initialize itself behaves with an unreachable server, an init
 * provider that is missing, and launching statuses that show popups. Unlike the auth test, setUp
 * does not initialize, so each test decides whether, when and with which configuration to call it.
 * Flows that start another activity are completed by calling
 * GamebaseCore.getInstance().onActivityResult with a fixed request code, standing in for the
 * system returning the result. tearDown resets the static product and purchase state of
 * IapServices before closing the SDK support, because that state would otherwise leak into later
 * tests.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.nhncloud.android.iap.IapProductDetails;
import com.nhncloud.android.iap.IapServices;
import com.nhncloud.android.logger.LogLevel;
import com.pridalio.android.gamebase.GamebaseCore.AuthHelper;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import standin.AuthRoutes;
import standin.LaunchingRoutes;
import standin.PurchaseRoutes;
import standin.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class GamebaseCoreTest {
    private SdkTestSupport sdk;
    /**
     * A shortcut to sdk.activity, which every helper call takes as its host activity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        activity = sdk.activity;
    }

    @After
    public void tearDown() throws Exception {
        IapServices.reset();
        sdk.close();
    }

    /**
     * Logs in and fails the test on any error, so tests that only need a session get the token
     * directly.
     */
    private AuthToken login(String provider) {
        Result<AuthToken> r = await(cb -> AuthHelper.login(activity, provider, null, cb));
        assertNull(r.error);
        return r.data;
    }

    @Test
    public void activeAppRunsThroughInitProviderAndInitializeWithoutItGives32() throws Exception {
        // GamebaseCore already holds the application context, and the manifest maps the provider
        // authority to GamebaseInitProvider, before any test code calls initialize.
        assertSame(RuntimeEnvironment.getApplication(), GamebaseCore.getInstance().getContext());
        assertEquals(GamebaseInitProvider.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.velraren.digisoul.gamebaseinitprovider", 0).name);
        // After freshStart, initialize is expected to return code 32 and leave Gamebase
        // uninitialized.
        SdkTestSupport.freshStart();
        Result<LaunchingInfo> r = sdk.initialize(sdk.configuration().build());
        assertEquals(32, r.code());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void initializeGivesLaunchingInfoAndWorksAgain() {
        // Two rounds show that initialize can run again on an initialized SDK: each round returns
        // status 200, keeps the push app key and allows login.
        for (int round = 0; round < 2; round++) {
            LaunchingInfo info = sdk.initialize();
            assertEquals(200, info.getStatus().getCode());
            assertTrue(Gamebase.isInitialized());
            // assertSame shows that Launching hands back the very object that initialize
            // delivered.
            assertSame(info, Gamebase.Launching.getLaunchingInformations());
            assertEquals("push-test-app", LaunchingManager.getInstance().getAppKey("push"));
            assertNotNull(login("guest").getAccessToken());
        }
    }

    @Test
    public void unreachableServerGivesSocketError() throws Exception {
        GamebaseConfiguration configuration = sdk.configuration().build();
        // The configuration is built before the server shuts down. initialize then cannot connect
        // and reports 110 without marking the SDK initialized.
        sdk.server.shutdown();
        Result<LaunchingInfo> r = sdk.initialize(configuration);
        assertEquals(110, r.code());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void launchingStatusOutside2xxShowsItsPopupAndBlocksLogin() {
        // With status 301 and popups on, initialize shows the server's message and keeps its
        // result pending until the user presses the positive button.
        LaunchingRoutes.setStatus(sdk.server, 301, "Blocked for abuse.");
        Result<LaunchingInfo> init = new Result<>();
        GamebaseCore.getInstance().initialize(activity, sdk.configuration().enablePopup(true).build(), init);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blocked for abuse.", shadowOf(popup).getMessage().toString());
        assertFalse(init.done);
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> init.done);
        // initialize still completes with LaunchingInfo carrying 301 rather than an error. It is
        // the later login that fails, with 3701, and the cause holds the launching code 301.
        assertEquals(301, init.data.getStatus().getCode());

        Result<AuthToken> r = await(cb -> AuthHelper.login(activity, "guest", null, cb));
        assertEquals(3701, r.code());
        assertEquals(301, ((GamebaseException) r.error.getCause()).getCode());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void authHelperGivesError1BeforeInitialize() {
        ForcingMappingTicket ticket = new ForcingMappingTicket();
        ticket.idPCode = "facebook";
        ticket.accessToken = "t";
        ticket.forcingMappingKey = "k";
        Map<String, Object> credential = Collections.singletonMap("provider_name", "guest");
        List<Consumer<Result>> calls = Arrays.asList(
                cb -> AuthHelper.login(activity, "guest", null, cb),
                cb -> AuthHelper.login(activity, "facebook", null, cb),
                cb -> AuthHelper.loginWithCredential(activity, credential, cb),
                cb -> AuthHelper.loginForLastLoggedInProvider(activity, cb),
                cb -> AuthHelper.forceMapping(activity, ticket, cb),
                cb -> AuthHelper.logoutPlain(activity, cb),
                cb -> AuthHelper.logoutWithInfo(activity, credential, cb),
                cb -> AuthHelper.withdraw(activity, cb),
                cb -> AuthHelper.requestTemporaryWithdrawal(cb),
                cb -> AuthHelper.cancelTemporaryWithdrawal(cb),
                cb -> AuthHelper.addMappingWithCredential(activity, credential, cb),
                cb -> AuthHelper.addProviderMapping(activity, "facebook", null, cb),
                cb -> AuthHelper.addMappingForcibly(activity, "facebook", "k", null, cb),
                cb -> AuthHelper.addMappingForciblyByTicket(activity, ticket, cb),
                cb -> AuthHelper.addMappingForciblyByKey(activity, credential, "k", cb),
                cb -> AuthHelper.removeMapping(activity, "facebook", cb),
                cb -> AuthHelper.queryTransferAccount(cb),
                cb -> AuthHelper.issueTransferAccount(cb),
                cb -> AuthHelper.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("pw"), cb),
                cb -> AuthHelper.transferAccountWithIdPLogin("id", "pw", cb));
        // Before initialize, every asynchronous AuthHelper call answers with code 1, including
        // logout and the transfer calls.
        for (Consumer<Result> call : calls) {
            assertEquals(1, ((Result) await((Consumer) call)).code());
        }
        // The synchronous getters return null rather than throwing while the SDK is uninitialized.
        for (Object value : new Object[]{AuthHelper.getAccessToken(), AuthHelper.getUserId(),
                AuthHelper.getLastLoggedInProvider(), AuthHelper.getAuthMappingList(), AuthHelper.getBanInfo(),
                AuthHelper.getAuthProviderAccessToken("guest"), AuthHelper.getAuthProviderUserId("guest"),
                AuthHelper.getAuthProviderProfile("guest")}) {
            assertNull(value);
        }
    }

    @Test
    public void authHelperReachesTheAccountsModuleAfterInitialize() {
        sdk.initialize();
        AuthToken guest = login("guest");
        assertEquals(guest.getUserId(), AuthHelper.getUserId());
        assertEquals(guest.getAccessToken(), AuthHelper.getAccessToken());
        assertEquals("guest", AuthHelper.getLastLoggedInProvider());
        assertNull(AuthHelper.getBanInfo());
        assertEquals(guest.getUserId(), SdkTestSupport.<AuthToken>await(cb -> AuthHelper.loginForLastLoggedInProvider(activity, cb)).data.getUserId());
        // The issued transfer account is reused later: its id and the renewed password secret1 log
        // back in as the guest user.
        Result<TransferAccountInfo> issued = await(AuthHelper::issueTransferAccount);
        assertEquals(issued.data.getAccountId(), SdkTestSupport.<TransferAccountInfo>await(AuthHelper::queryTransferAccount).data.getAccountId());
        assertNull(SdkTestSupport.<TransferAccountInfo>await(cb -> AuthHelper.renewTransferAccount(
                TransferAccountRenewConfiguration.newManualRenewConfiguration("secret1"), cb)).error);
        Result<TemporaryWithdrawalInfo> withdrawal = await(AuthHelper::requestTemporaryWithdrawal);
        assertTrue(withdrawal.data.getGracePeriodDate() > System.currentTimeMillis());
        assertNull(await(AuthHelper::cancelTemporaryWithdrawal).error);

        // logoutWithInfo with an empty map is accepted just like the plain logout.
        assertNull(await(cb -> AuthHelper.logoutWithInfo(activity, Collections.emptyMap(), cb)).error);
        String facebookUser = login("facebook").getUserId();
        assertNull(await(cb -> AuthHelper.logoutPlain(activity, cb)).error);
        // The facebook session was logged out first, so the transfer login to the guest account
        // starts with no current user.
        Result<AuthToken> transferred = await(cb -> AuthHelper.transferAccountWithIdPLogin(issued.data.getAccountId(), "secret1", cb));
        assertEquals(guest.getUserId(), transferred.data.getUserId());
        // The earlier facebook login created a separate user, so mapping facebook onto the guest
        // fails. ForcingMappingTicket.from reads that error and builds the ticket used to force
        // the mapping.
        Result<AuthToken> taken = await(cb -> AuthHelper.addProviderMapping(activity, "facebook", null, cb));
        ForcingMappingTicket ticket = ForcingMappingTicket.from(taken.error);
        assertNull(SdkTestSupport.<AuthToken>await(cb -> AuthHelper.addMappingForciblyByTicket(activity, ticket, cb)).error);
        // After forcing, the guest holds both providers in mapping order, and the facebook token,
        // provider userId and profile become readable.
        assertEquals(Arrays.asList("guest", "facebook"), AuthHelper.getAuthMappingList());
        assertNotNull(AuthHelper.getAuthProviderAccessToken("facebook"));
        assertNotNull(AuthHelper.getAuthProviderUserId("facebook"));
        assertNotNull(AuthHelper.getAuthProviderProfile("facebook"));
        assertNull(await(cb -> AuthHelper.removeMapping(activity, "facebook", cb)).error);
        assertNull(await(cb -> AuthHelper.withdraw(activity, cb)).error);
        assertNotEquals(guest.getUserId(), facebookUser);
    }

    @Test
    public void onActivityResultReachesAuthLaunchingAndWebView() throws Exception {
        // Status 303 with popups on: pressing the positive button starts another activity, and
        // initialize stays pending until its result arrives.
        LaunchingRoutes.setStatus(sdk.server, 303, "Under maintenance.");
        Result<LaunchingInfo> init = new Result<>();
        GamebaseCore.getInstance().initialize(activity, sdk.configuration().enablePopup(true).build(), init);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertFalse(init.done);
        // Request code 38292 is the result that completes the pending initialize.
        GamebaseCore.getInstance().onActivityResult(38292, Activity.RESULT_OK, null);
        waitUntil(() -> init.done);
        assertEquals(303, init.data.getStatus().getCode());

        // Only the server status changes here; the SDK is not initialized again before the login
        // below.
        LaunchingRoutes.setStatus(sdk.server, 200, "In service.");
        AuthRoutes.ban(sdk.server, login("guest").getUserId());
        assertNull(await(cb -> AuthHelper.logoutPlain(activity, cb)).error);
        // Takes the already started launching activity off the queue, so the next peek can only
        // see the page opened by the banned login.
        shadowOf(activity).getNextStartedActivityForResult();
        Result<AuthToken> banned = new Result<>();
        AuthHelper.login(activity, "guest", null, banned);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertFalse(banned.done);
        // Request code 38293 ends the ban flow, and the login completes with an error.
        GamebaseCore.getInstance().onActivityResult(38293, Activity.RESULT_OK, null);
        waitUntil(() -> banned.done);
        assertNotNull(banned.error);

        Result<Void> closed = new Result<>();
        // The web view's close callback completes when a result with request code 38290 arrives.
        GamebaseCore.WebViewLauncher.openWebViewWithOptions(activity, "https://example.org/page", null, closed, null, null);
        GamebaseCore.getInstance().onActivityResult(38290, Activity.RESULT_OK, null);
        waitUntil(() -> closed.done);
    }

    @Test
    public void purchaseHelperListsItemsAfterLoginAndRefusesBeforeInitialize() throws Exception {
        // Before initialize, the item list request fails.
        assertNotNull(SdkTestSupport.<List<PurchasableItem>>await(cb -> GamebaseCore.PurchaseHelper.requestItemListPurchasable(activity, cb)).error);
        // The same market id is registered on the server and in IapServices, because an item is
        // listed only when both sides know it.
        PurchaseRoutes.addProduct(sdk.server, "gem10", "market.gem10", "10 gems", true);
        IapServices.addProduct(new IapProductDetails("market.gem10", 1, "CONSUMABLE", "10 gems", "", true, 0.99f, "USD", null, null));
        sdk.initialize();
        login("guest");
        Result<List<PurchasableItem>> items = await(cb -> GamebaseCore.PurchaseHelper.requestItemListPurchasable(activity, cb));
        assertNull(items.error);
        assertEquals("gem10", items.data.get(0).getGamebaseProductId());
    }

    @Test
    public void pushHelperRegistersAndQueriesAfterLoginAndRefusesBeforeInitialize() {
        PushConfiguration configuration = new PushConfiguration(true, true, false);
        // Registering push before initialize fails. After login, the same configuration is stored,
        // and the query reports push and ad agreement as enabled.
        assertNotNull(await(cb -> GamebaseCore.PushHelper.registerPush(activity, configuration, cb)).error);
        sdk.initialize();
        login("guest");
        assertNull(await(cb -> GamebaseCore.PushHelper.registerPush(activity, configuration, cb)).error);
        Result<PushConfiguration> queried = await(cb -> GamebaseCore.PushHelper.queryPush(activity, cb));
        assertTrue(queried.data.isPushEnabled() && queried.data.isAdAgreement());
        Result<GamebasePushTokenInfo> token = await(cb -> GamebaseCore.PushHelper.queryTokenInfo(activity, cb));
        // The token info is tied to the logged-in user, whose id AuthHelper returns.
        assertEquals(AuthHelper.getUserId(), token.data.getUserId());
        assertNotNull(GamebaseCore.PushHelper.getNotificationOptions(activity));
        assertNotNull(SdkTestSupport.<Boolean>await(cb -> GamebaseCore.PushHelper.queryNotificationAllowed(activity, cb)).data);
    }

    @Test
    public void termsHelperQueriesTermsAfterInitializeAndRefusesBefore() throws Exception {
        // Before initialize, queryTerms answers with code 1.
        assertEquals(1, SdkTestSupport.<GamebaseQueryTermsResult>await(cb -> GamebaseCore.TermsHelper.queryTerms(activity, cb)).code());
        ServiceRoutes.setTerms(sdk.server, 3, "1.2", "https://example.org/terms");
        sdk.initialize();
        login("guest");
        Result<GamebaseQueryTermsResult> terms = await(cb -> GamebaseCore.TermsHelper.queryTerms(activity, cb));
        assertEquals(3, terms.data.getTermsSeq());
        // Querying terms does not count as agreeing, so isTermsAgreed stays false.
        assertFalse(GamebaseCore.TermsHelper.isTermsAgreed());
    }

    @Test
    public void contactHelperMakesTheContactUrlAndOpensItAfterInitialize() {
        // Both contact calls answer with code 1 before initialize, even with a null activity.
        assertEquals(1, SdkTestSupport.<String>await(cb -> GamebaseCore.ContactHelper.requestContact(null, cb)).code());
        assertEquals(1, await(cb -> GamebaseCore.ContactHelper.showContact(activity, null, cb)).code());
        LaunchingInfo info = sdk.initialize();
        String userId = login("guest").getUserId();
        Result<String> url = await(cb -> GamebaseCore.ContactHelper.requestContact(null, cb));
        // The contact URL is the launching info's csUrl followed by the userId query and a ticket
        // parameter.
        assertTrue(url.data, url.data.startsWith(info.getCsUrl() + "?userId=" + userId + "&ticket="));
        // showContact accepts a null callback and still opens GamebaseWebViewActivity.
        GamebaseCore.ContactHelper.showContact(activity, null, null);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(GamebaseWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void imageNoticeHelperShowsTheServersNoticesAfterInitialize() throws Exception {
        // Before initialize, showImageNotice answers with code 1.
        assertEquals(1, await(cb -> GamebaseCore.ImageNoticeHelper.showImageNotice(activity, null, cb, null)).code());
        ServiceRoutes.addImageNotice(sdk.server, "n1", "https://example.org/notice1");
        // Image notices need only initialize; no login happens in this test.
        sdk.initialize();
        Result<Void> closed = new Result<>();
        GamebaseCore.ImageNoticeHelper.showImageNotice(activity, null, closed, (payload, e) -> { });
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The notice URL from the server ends up in the started intent, which the test reads in
        // its URI form.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.toUri(0).contains("notice1"));
        // closeImageNotice alone does not complete the callback; it completes when the result with
        // request code 38290 arrives.
        GamebaseCore.ImageNoticeHelper.closeImageNotice(activity);
        GamebaseCore.getInstance().onActivityResult(38290, Activity.RESULT_OK, null);
        waitUntil(() -> closed.done);
        assertNull(closed.error);
    }

    @Test
    public void webViewLauncherOpensRunsUserSchemesAndClosesWithoutInitialize() {
        // WebViewLauncher needs no initialize: openBrowser hands the URL to an ACTION_VIEW intent.
        GamebaseCore.WebViewLauncher.openBrowser(activity, "https://example.org/browser");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        Result<String> scheme = new Result<>();
        GamebaseCore.WebViewLauncher.openWebViewWithOptions(activity, "https://example.org/page", null, null,
                Collections.singletonList("mygame://"), scheme);
        assertEquals(GamebaseWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A null web view is accepted, and the full matching URL, query included, reaches the
        // scheme callback.
        GamebaseCore.WebViewLauncher.attachWebView(null, "mygame://reward?id=7");
        waitUntil(() -> scheme.done);
        assertEquals("mygame://reward?id=7", scheme.data);
        // closeWebView works by sending the ACTION_CLOSE_WEBVIEW broadcast, which the test looks
        // for among the application's broadcasts.
        GamebaseCore.WebViewLauncher.closeWebView(activity);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> GamebaseWebViewManager.ACTION_CLOSE_WEBVIEW.equals(i.getAction())));
    }

    @Test
    public void loggerHelperSendsLogsWithFieldsToTheListener() {
        List<String> logs = new ArrayList<>();
        // Copying the fields into a TreeMap sorts them by key, so each line prints in a fixed
        // order for the string comparison.
        GamebaseCore.LoggerHelper.setLogListener((level, message, fields) -> logs.add(level + " " + message + " " + new TreeMap<>(fields)));
        GamebaseCore.LoggerHelper.initLogger(activity, new LoggerConfiguration("log-key"));
        GamebaseCore.LoggerHelper.setLogField("stage", 4);
        GamebaseCore.LoggerHelper.logMessage(LogLevel.INFO, "hello");
        GamebaseCore.LoggerHelper.logFormatted(LogLevel.WARN, "gold=%d", 5);
        GamebaseCore.LoggerHelper.logWithFields(LogLevel.ERROR, "failed", Collections.singletonMap("code", "9"));
        // Every log carries the appKey from LoggerConfiguration and the stage field set by
        // setLogField. logFormatted fills in its format arguments, and logWithFields adds its own
        // code field for that one call.
        assertEquals(Arrays.asList("INFO hello {appKey=log-key, stage=4}", "WARN gold=5 {appKey=log-key, stage=4}",
                "ERROR failed {appKey=log-key, code=9, stage=4}"), logs);
    }

    @Test
    public void userDataHelperSendsUserDataAndLevelUpsAfterInitializeOnly() {
        // User data set before initialize is dropped: after initialize and login the server still
        // has no game user data for this user.
        GamebaseCore.UserDataHelper.setUserData(new GameUserData(3));
        sdk.initialize();
        String userId = login("guest").getUserId();
        assertNull(ServiceRoutes.gameUserData(sdk.server, userId));
        GamebaseCore.UserDataHelper.setUserData(new GameUserData(7).setChannelId("ch1"));
        GamebaseCore.UserDataHelper.traceLevelUp(new LevelUpData(8, 1000L));
        // Waits for the level up to reach the server. The user data sent after login is stored
        // with userLevel 7.
        waitUntil(() -> ServiceRoutes.levelUps(sdk.server, userId).length() == 1);
        assertEquals(7, ServiceRoutes.gameUserData(sdk.server, userId).optInt("userLevel"));
    }

    @Test
    public void debugModeAndLanguageHelpers() {
        // Debug mode can be switched without initialize, and Gamebase.isDebugMode shows the same
        // value.
        GamebaseCore.DebugModeHelper.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        GamebaseCore.DebugModeHelper.setDebugMode(false);
        assertFalse(GamebaseCore.DebugModeHelper.isDebugMode());

        // A display language set before initialize is ignored. After initialize it is kept and
        // also reaches GamebaseSystemInfo.
        GamebaseCore.LanguageHelper.setDisplayLanguage("ko");
        assertNull(GamebaseCore.LanguageHelper.getDisplayLanguage());
        sdk.initialize();
        GamebaseCore.LanguageHelper.setDisplayLanguage("ko");
        assertEquals("ko", GamebaseCore.LanguageHelper.getDisplayLanguage());
        assertEquals("ko", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
    }
}
