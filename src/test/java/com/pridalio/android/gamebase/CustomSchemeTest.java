/*
 * Checks how the WebViewClient of GamebaseWebViewActivity handles gamebase scheme URLs and URLs of
 * other schemes. The gamebase URLs dismiss, termsclose and goback close the screen with RESULT_OK,
 * and goback navigates back when the view has history. getuserid calls a JavaScript callback with
 * the logged-in user id, openbrowser and other schemes start an outside activity, and opencontact
 * loads the contact URL or, when the server fails, a fallback. The test shows one web view to
 * capture its launch Intent in page, then builds a fresh activity from that Intent for each URL,
 * so every case starts on a new screen.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.LaunchingPopupTest.findWebView;
import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSchemeTest {
    private SdkTestSupport sdk;
    private Activity activity;
    private Intent page;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        activity = sdk.activity;
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /** A new screen of the web view page; the url is given to it as the page would navigate to it. */
    private Activity open(Class<? extends Activity> screen, Intent intent, String url) {
        Activity web = Robolectric.buildActivity(screen, intent).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertTrue(url, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        return web;
    }

    private WebView view(Activity web) {
        return findWebView(web.getWindow().getDecorView());
    }

    /**
     * Requires the URL to finish the screen with RESULT_OK; for goback this holds because a fresh
     * view has no history.
     */
    private void closesNormally(String url) {
        Activity web = open(GamebaseWebViewActivity.class, page, url);
        assertTrue(url, web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void eachSchemeDoesItsJobInAWebView() {
        sdk.initialize();
        String userId = SdkTestSupport.<AuthToken>await(cb -> GamebaseCore.AuthHelper.login(activity, "guest", null, cb)).data.getUserId();
        Gamebase.WebView.showWebView(activity, "https://example.org/page");
        // The launch intent of the shown web view is kept in page and reused to build every
        // activity below.
        page = shadowOf(activity).getNextStartedActivityForResult().intent;

        closesNormally("gamebase://dismiss");
        closesNormally("gamebase://termsclose");
        closesNormally("gamebase://goback");
        Activity web = Robolectric.buildActivity(GamebaseWebViewActivity.class, page).setup().get();
        // Once the view reports it can go back, goback calls goBack once and the activity keeps
        // running instead of closing.
        shadowOf(view(web)).setCanGoBack(true);
        assertTrue(shadowOf(view(web)).getWebViewClient().shouldOverrideUrlLoading(view(web), "gamebase://goback"));
        assertEquals(1, shadowOf(view(web)).getGoBackInvocations());
        assertFalse(web.isFinishing());

        web = open(GamebaseWebViewActivity.class, page, "gamebase://getuserid?callback=onUserId");
        // The callback name from the query is called with the user id as a quoted JavaScript
        // string.
        assertEquals("onUserId(\"" + userId + "\")", shadowOf(view(web)).getLastEvaluatedJavascript());

        // The link parameter is percent-encoded, and the started activity must carry it decoded.
        web = open(GamebaseWebViewActivity.class, page, "gamebase://openbrowser?link=https%3A%2F%2Fexample.org%2Fshop%3Fa%3D1");
        assertEquals("https://example.org/shop?a=1", shadowOf(web).getNextStartedActivity().getDataString());

        // A URL in a scheme other than gamebase is handed to another app through an intent that
        // carries the URL and CATEGORY_BROWSABLE.
        web = open(GamebaseWebViewActivity.class, page, "onestore://common/product/0000123");
        Intent store = shadowOf(web).getNextStartedActivity();
        assertEquals("onestore://common/product/0000123", store.getDataString());
        assertTrue(store.hasCategory(Intent.CATEGORY_BROWSABLE));

        WebView contactView = view(open(GamebaseWebViewActivity.class, page, "gamebase://opencontact?userName=Kim"));
        // opencontact loads its page only after an asynchronous ticket request, so the test waits
        // for a loaded URL containing a ticket parameter.
        waitUntil(() -> shadowOf(contactView).getLastLoadedUrl().contains("ticket="));
        Uri contact = Uri.parse(shadowOf(contactView).getLastLoadedUrl());
        assertEquals(Gamebase.Launching.getLaunchingInformations().getCsUrl(), contact.buildUpon().clearQuery().toString());
        assertEquals(userId, contact.getQueryParameter("userId"));
        assertEquals("Kim", contact.getQueryParameter("userName"));

        // Failing the next server call with status 500 makes the ticket request fail, so the view
        // must load the decoded fallbackUrl instead.
        sdk.server.failNext(null, 500);
        WebView fallbackView = view(open(GamebaseWebViewActivity.class, page, "gamebase://opencontact?fallbackUrl=https%3A%2F%2Fexample.org%2Fcs"));
        waitUntil(() -> "https://example.org/cs".equals(shadowOf(fallbackView).getLastLoadedUrl()));
    }
}
