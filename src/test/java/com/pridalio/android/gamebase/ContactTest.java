/*
 * Checks that the contact URL is built from the launching csUrl plus userId, userName and ticket
 * query parameters. It also checks that showContact opens that URL in GamebaseWebViewActivity and
 * completes its callback when the activity result comes back. Finally it checks that an empty
 * csUrl makes requestContact fail. setUp only creates the support object, so the test calls
 * initialize itself and can initialize again after changing the launching route.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.LaunchingRoutes;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private SdkTestSupport sdk;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        activity = sdk.activity;
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    @Test
    public void contactUrlIsMadeFromConfigurationAndTicketAndOpensInTheWebView() {
        // The LaunchingInfo returned here supplies the csUrl that the generated URL must start
        // with.
        LaunchingInfo info = sdk.initialize();
        String userId = SdkTestSupport.<AuthToken>await(cb -> GamebaseCore.AuthHelper.login(activity, "guest", null, cb)).data.getUserId();

        Result<String> url = await(cb -> GamebaseCore.ContactHelper.requestContact(
                ContactConfiguration.newBuilder().setUserName("Kim").build(), cb));
        Uri contact = Uri.parse(url.data);
        // With the query cleared, the URL must equal csUrl exactly, so everything the SDK adds
        // travels as query parameters.
        assertEquals(info.getCsUrl(), contact.buildUpon().clearQuery().toString());
        assertEquals(userId, contact.getQueryParameter("userId"));
        assertEquals("Kim", contact.getQueryParameter("userName"));
        assertTrue(contact.getQueryParameter("ticket").length() > 0);

        // A fresh Result acts as the showContact callback, and its done and error fields are
        // checked once the web view reports closing.
        Result<Void> closed = new Result<>();
        GamebaseCore.ContactHelper.showContact(activity, null, closed);
        // showContact starts the web view activity asynchronously, so the test waits until
        // Robolectric records the started activity before taking it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamebaseWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        Uri opened = Uri.parse(page.intent.getStringExtra(WebViewIntent.EXTRA_URL));
        assertTrue(opened.getQueryParameter("ticket").length() > 0);
        // With a null configuration no userName parameter is added, but a ticket is still present.
        assertNull(opened.getQueryParameter("userName"));
        // The result is fed back through GamebaseCore with request code 38290, and that completes
        // the showContact callback checked next.
        GamebaseCore.getInstance().onActivityResult(38290, Activity.RESULT_OK, null);
        assertTrue(closed.done);
        assertNull(closed.error);

        // After csUrl becomes an empty string and the SDK initializes again, requestContact fails
        // with 7001 even with a null configuration.
        LaunchingRoutes.put(sdk.server, "csUrl", "");
        sdk.initialize();
        assertEquals(7001, SdkTestSupport.<String>await(cb -> GamebaseCore.ContactHelper.requestContact(null, cb)).code());
    }
}
