/*
 * Drives the SDK's web view API under Robolectric and checks what each call shows, loads and
 * reports back. Fullscreen views are activities started for result with request code 38290.
 * Robolectric does not deliver their results, so the tests build each view from its recorded
 * intent and pass the finished activity's result code to GamebaseCore.onActivityResult themselves.
 * Popup style instead shows a Dialog over the calling activity. Each Result records whether its
 * callback ran and which error code it got. What the tests vary is the order of show calls, scheme
 * clicks and result delivery.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.LaunchingPopupTest.findWebView;
import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.SdkTestSupport.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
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

    /** The fullscreen web view the last showWebView started. */
    private GamebaseWebViewActivity started() {
        // Pops the next recorded start, so each call uses up one started view; a test that shows
        // two views must read them in the order they were started.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38290, started.requestCode);
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup().get();
    }

    /** Android hands the finished web view's result to the caller, which passes it to the SDK. */
    private static void returned(Activity web) {
        // Waits for the view to finish by itself, then forwards its result code; the data intent
        // is always null here.
        waitUntil(web::isFinishing);
        GamebaseCore.getInstance().onActivityResult(38290, shadowOf(web).getResultCode(), null);
    }

    @Test
    public void openWithOptionsRunsSchemesAndClosesThenBrowserAndCloseWebView() {
        List<String> schemes = new ArrayList<>();
        Result<Void> closed = new Result<>();
        GamebaseWebViewConfiguration configuration = GamebaseWebViewConfiguration.newBuilder().setTitleText("Help").build();
        Gamebase.WebView.showWebView(activity, "https://example.org/help", configuration, closed,
                Collections.singletonList("mygame://"), (url, e) -> schemes.add(url));
        GamebaseWebViewActivity web = started();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals("https://example.org/help", shadowOf(view).getLastLoadedUrl());
        // The web view's parent holds the bar as its first child, and the bar's second child is
        // the title text.
        ViewGroup bar = (ViewGroup) ((ViewGroup) view.getParent()).getChildAt(0);
        assertEquals("Help", ((TextView) bar.getChildAt(1)).getText().toString());
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "MyGame://reward?id=7"));
        returned(web);
        assertEquals(Collections.singletonList("MyGame://reward?id=7"), schemes);
        assertTrue(closed.done);
        assertNull(closed.error);

        Result<Void> first = new Result<>();
        Result<Void> second = new Result<>();
        Gamebase.WebView.showWebView(activity, "https://example.org/a", null, first, null, null);
        Gamebase.WebView.showWebView(activity, "https://example.org/b", null, second, null, null);
        // Showing a second view before the first returns fails the first at once with 7004,
        // without waiting for its result.
        assertEquals(7004, first.code());
        // Skips the intent for view a, so started() builds view b.
        shadowOf(activity).getNextStartedActivityForResult();
        web = started();
        Gamebase.WebView.closeWebView(activity);
        returned(web);
        assertTrue(second.done);
        assertNull(second.error);

        Result<Void> invalid = new Result<>();
        Gamebase.WebView.showWebView(activity, "not a url", null, invalid, null, null);
        // An unparsable URL fails at once with 7001 and starts no activity, which is why the next
        // started activity below is the browser intent.
        assertEquals(7001, invalid.code());

        Gamebase.WebView.openWebBrowser(activity, "https://example.org/outside");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/outside", browser.getDataString());

        Result<Void> popupClosed = new Result<>();
        Gamebase.WebView.showWebView(activity, "https://example.org/popup",
                GamebaseWebViewConfiguration.newBuilder().setStyle(GamebaseWebViewConfiguration.STYLE_POPUP).build(),
                popupClosed, Collections.singletonList("mygame://"), (url, e) -> schemes.add(url));
        // Popup style starts no activity; its web view lives in the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        view = findWebView(popup.getWindow().getDecorView());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mygame://close"));
        waitUntil(() -> popupClosed.done);
        // Index 1 because schemes still holds the URL from the fullscreen view above.
        assertEquals("mygame://close", schemes.get(1));
        assertFalse(popup.isShowing());
    }

    @Test
    public void aReplacedFullscreenViewReturningLateLeavesTheNewOneWorking() {
        List<String> schemes = new ArrayList<>();
        Result<Void> first = new Result<>();
        Result<Void> second = new Result<>();
        Gamebase.WebView.showWebView(activity, "https://example.org/a", null, first, null, null);
        GamebaseWebViewActivity a = started();
        Gamebase.WebView.showWebView(activity, "https://example.org/b", null, second,
                Collections.singletonList("mygame://"), (url, e) -> schemes.add(url));
        GamebaseWebViewActivity b = started();
        // View a's result arrives after b replaced it, and it must neither complete nor fail
        // second, whose callback stays pending.
        returned(a);
        assertEquals(7004, first.code());
        assertFalse(second.done);
        WebView view = findWebView(b.getWindow().getDecorView());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mygame://done"));
        returned(b);
        assertNull(second.error);

        // The view's result arrives before the main thread runs the scheme callback.
        Gamebase.WebView.showWebView(activity, "https://example.org/c", null, null,
                Collections.singletonList("mygame://"), (url, e) -> schemes.add(url));
        // The close callback is null here, so only the scheme list shows the outcome.
        view = findWebView(started().getWindow().getDecorView());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mygame://late"));
        GamebaseCore.getInstance().onActivityResult(38290, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("mygame://done", "mygame://late"), schemes);
    }
}
