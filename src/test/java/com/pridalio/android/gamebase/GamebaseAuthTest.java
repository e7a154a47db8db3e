/*
 * Exercises the account lifecycle through AuthHelper against the SdkTestSupport server under
 * Robolectric: guest and facebook logins, restoring a session after re-initialize, logout,
 * credential login, a ban shown in a web page, and temporary and full withdrawal. Each test gets a
 * new SdkTestSupport that setUp initializes and tearDown closes, so server state and SDK state do
 * not carry over between tests. The login and logout helpers turn the callback APIs into blocking
 * calls through await. They are static and take the SdkTestSupport as an argument, so they do not
 * depend on this instance.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.GamebaseCore.AuthHelper;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AuthRoutes;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    /**
     * Owns the test server, the activity and SDK setup for one test; replaced in every setUp.
     */
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.initialize();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Blocks until the login callback fires and returns its token or error; the null argument is
     * the optional extra-info map that login accepts.
     */
    static Result<AuthToken> login(SdkTestSupport sdk, String idp) {
        return await(cb -> AuthHelper.login(sdk.activity, idp, null, cb));
    }

    static Result<Object> logout(SdkTestSupport sdk) {
        return await(cb -> AuthHelper.logoutPlain(sdk.activity, cb));
    }

    private Result<AuthToken> loginForLastLoggedIn() {
        return await(cb -> AuthHelper.loginForLastLoggedInProvider(sdk.activity, cb));
    }

    @Test
    public void guestLoginSavedTokenAndLogout() {
        Result<AuthToken> first = login(sdk, "guest");
        assertNull(first.error);
        String userId = first.data.getUserId();
        assertNotNull(userId);
        assertEquals(userId, AuthHelper.getUserId());
        assertEquals(first.data.getAccessToken(), AuthHelper.getAccessToken());
        assertEquals("guest", AuthHelper.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), AuthHelper.getAuthMappingList());
        // A second guest login while still logged in is expected to fail with 3201 and does not
        // replace the session.
        assertEquals(3201, login(sdk, "guest").code());

        // Re-initializing clears the current user but keeps the last provider and its saved token,
        // so loginForLastLoggedIn returns the same userId without a new provider login.
        sdk.initialize();
        assertNull(AuthHelper.getUserId());
        assertEquals(userId, loginForLastLoggedIn().data.getUserId());

        assertNull(logout(sdk).error);
        assertNull(AuthHelper.getAccessToken());
        // The guest identity outlives logout: a fresh guest login maps back to the same userId.
        assertEquals(userId, login(sdk, "guest").data.getUserId());

        sdk.initialize();
        // failNext makes only the next tokenLogin request answer 401. The first retry reports
        // 3999, and the second retry gets 3102, so the first failure changed what the later call
        // sees.
        sdk.server.failNext("tokenLogin", 401);
        assertEquals(3999, loginForLastLoggedIn().code());
        assertEquals(3102, loginForLastLoggedIn().code());
    }

    @Test
    public void rejectedLoginLeavesTheRunningOneBusy() {
        // Holding back the idPLogin response keeps this first login in progress; its Result is
        // never read.
        sdk.server.withholdNext("idPLogin");
        AuthHelper.login(sdk.activity, "guest", null, new Result<>());
        // Waits until the request reaches the server, so the later logins are sure to overlap the
        // running one.
        SdkTestSupport.waitUntil(() -> sdk.server.calls().stream().anyMatch(call -> "idPLogin".equals(call.apiId)));
        // Each overlapping login is refused with 3010, and a refusal does not end the running
        // login, which is why the second attempt gets the same code.
        assertEquals(3010, login(sdk, "guest").code());
        assertEquals(3010, login(sdk, "guest").code());
    }

    @Test
    public void facebookLoginAndCredentialLogin() {
        Result<AuthToken> facebook = login(sdk, "facebook");
        assertNull(facebook.error);
        String facebookUserId = AuthHelper.getAuthProviderUserId("facebook");
        assertEquals(facebookUserId, AuthHelper.getAuthProviderProfile("facebook").getInformation().get("id"));
        assertEquals(Collections.singletonList("facebook"), AuthHelper.getAuthMappingList());
        // The provider token is captured before logout because logout clears it, as the next
        // assertions show.
        String facebookToken = AuthHelper.getAuthProviderAccessToken("facebook");
        assertNotNull(facebookToken);
        assertNull(logout(sdk).error);
        assertNull(AuthHelper.getAuthProviderAccessToken("facebook"));

        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", "facebook");
        credential.put("access_token", "forged-token");
        // The server rejects an unknown access token with 3999. The map is then reused with the
        // real token, which logs back in as the same user and sets facebook as the last provider.
        assertEquals(3999, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.loginWithCredential(sdk.activity, credential, cb)).code());
        credential.put("access_token", facebookToken);
        Result<AuthToken> again = await(cb -> AuthHelper.loginWithCredential(sdk.activity, credential, cb));
        assertEquals(facebook.data.getUserId(), again.data.getUserId());
        assertEquals("facebook", AuthHelper.getLastLoggedInProvider());
    }

    @Test
    public void bannedUserSeesTheBanPageThenGetsBanErrorOnce() throws Exception {
        // Re-initializing with popups on makes a banned login open the ban page rather than fail
        // at once.
        sdk.initialize(sdk.configuration().enablePopup(true).build());
        String userId = login(sdk, "guest").data.getUserId();
        // Logging out first makes the next guest login reach the server, where the ban now
        // applies.
        assertNull(logout(sdk).error);
        AuthRoutes.ban(sdk.server, userId);

        Result<AuthToken> banned = new Result<>();
        AtomicInteger calls = new AtomicInteger();
        // Counts callback calls to prove the result is delivered only once, even though the
        // activity result arrives twice below.
        AuthHelper.login(sdk.activity, "guest", null, (token, e) -> {
            calls.incrementAndGet();
            banned.onCallback(token, e);
        });
        SdkTestSupport.waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(sdk.activity).getNextStartedActivityForResult();
        String pageUrl = started.intent.getStringExtra(WebViewIntent.EXTRA_URL);
        assertEquals("file:///android_asset/Gamebase/html/ban/default-gamebase-ban.html", pageUrl);
        String html;
        try (Scanner in = new Scanner(sdk.activity.getAssets().open(pageUrl.substring("file:///android_asset/".length())), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        Matcher call = Pattern.compile("gamebase://getBanInfo\\?callback=(\\w+)").matcher(html);
        assertTrue(call.find());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView view = LaunchingPopupTest.findWebView(page.getWindow().getDecorView());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Simulates the page loading that URL: the client must consume it and answer by evaluating
        // the named callback with label and value pairs. The quotes and the newline in the ban
        // reason are escaped in that JavaScript.
        assertTrue(client.shouldOverrideUrlLoading(view, call.group()));
        String javascript = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(javascript, javascript.startsWith("javascript:" + call.group(1) + "(\"Banned\", \"\", \"User ID\", \"" + userId
                + "\", \"Reason\", \"Banned for \\\"abuse\\\".\\nSee rules.\", \"Period\", \"permanent\""));
        // The login stays pending while the ban page is open.
        assertFalse(banned.done);

        assertTrue(client.shouldOverrideUrlLoading(view, "gamebase://dismiss"));
        assertTrue(page.isFinishing());
        GamebaseCore.getInstance().onActivityResult(started.requestCode, shadowOf(page).getResultCode(), null);
        GamebaseCore.getInstance().onActivityResult(started.requestCode, shadowOf(page).getResultCode(), null);
        SdkTestSupport.waitUntil(() -> banned.done);
        // After the page closes, the login fails with code 7. getBanInfo still holds the banned
        // userId, while no user is logged in.
        assertEquals(7, banned.code());
        assertEquals(1, calls.get());
        BanInfo banInfo = AuthHelper.getBanInfo();
        assertEquals(userId, banInfo.userId);
        assertNull(AuthHelper.getUserId());
    }

    @Test
    public void temporaryWithdrawalAndWithdraw() {
        String userId = login(sdk, "guest").data.getUserId();
        Result<TemporaryWithdrawalInfo> temporary = await(AuthHelper::requestTemporaryWithdrawal);
        // The grace period ends in the future. Cancelling works once, and a second cancel with
        // nothing pending fails with 3999.
        assertTrue(temporary.data.getGracePeriodDate() > System.currentTimeMillis());
        assertNull(await(cb -> AuthHelper.cancelTemporaryWithdrawal(cb)).error);
        assertEquals(3999, await(cb -> AuthHelper.cancelTemporaryWithdrawal(cb)).code());

        assertNull(await(cb -> AuthHelper.withdraw(sdk.activity, cb)).error);
        assertNull(AuthHelper.getUserId());
        // Unlike logout, withdraw removes the guest identity, so the next guest login creates a
        // different userId.
        assertNotEquals(userId, login(sdk, "guest").data.getUserId());
    }
}
