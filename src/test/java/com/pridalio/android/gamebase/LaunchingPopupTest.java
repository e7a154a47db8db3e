/*
 * Takes LaunchingManager through each launching status the local server can send and checks the
 * popup that status shows and what its buttons do. launch sets the status on the server and starts
 * a request into a fresh Result. press waits for the dialog with the given title and clicks one
 * button; when that button opens something, it checks the request code and URL of the started
 * activity and answers RESULT_OK through GamebaseCore.onActivityResult. continues waits for the
 * callback and checks both the returned status and the status LaunchingManager keeps. The steps
 * share one initialized SDK and activity and run in order.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LaunchingRoutes;

@RunWith(RobolectricTestRunner.class)
public class LaunchingPopupTest {
    /**
     * The local asset page that the maintenance popup is expected to open in the web view.
     */
    private static final String MAINTENANCE_PAGE = "file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html";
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

    /** Asks for the launching info with the server giving this status. */
    private Result<LaunchingInfo> launch(int code, String message) {
        // The status is set on the server first, so the reply to this request carries it. The
        // Result is returned before it is called back, and the caller waits on it.
        LaunchingRoutes.setStatus(sdk.server, code, message);
        Result<LaunchingInfo> result = new Result<>();
        LaunchingManager.getInstance().requestLaunchingInfo(activity, result);
        return result;
    }

    /** Presses a button of the popup titled title; what it opens (by URL) is answered with RESULT_OK. */
    private IntentForResult press(String title, int button, String opens, int requestCode) {
        // This polls because the dialog only appears after the network reply. Matching the title
        // as well as isShowing makes sure the dialog clicked belongs to this status and not to an
        // earlier step.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the click handler and anything it posts, so the started activity is recorded
        // before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        if (opens == null) {
            return null;
        }
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        String data = started.intent.getDataString();
        // A market link arrives as the intent's data, while a web page comes in the EXTRA_URL
        // extra. Whichever one is present is compared with opens.
        assertEquals(opens, data != null ? data : started.intent.getStringExtra(WebViewIntent.EXTRA_URL));
        // Answering with the same request code hands control back to the launching flow, as if the
        // opened screen had closed with RESULT_OK.
        GamebaseCore.getInstance().onActivityResult(requestCode, Activity.RESULT_OK, null);
        return started;
    }

    private static void continues(Result<LaunchingInfo> result, int code) {
        // The status LaunchingManager stores is checked too, which shows it follows the latest
        // reply and not only the callback value.
        waitUntil(() -> result.done);
        assertEquals(code, result.data.getStatus().getCode());
        assertEquals(code, LaunchingManager.getInstance().getLaunchingStatus().getCode());
    }

    @Test
    public void eachStatusGroupShowsWhatItsCodeMeansAndItsButtonsDoWhatTheySay() throws Exception {
        LaunchingInfo info = sdk.initialize(sdk.configuration().enablePopup(true).build()).data;
        assertEquals(200, info.getStatus().getCode());
        assertEquals(info.getCsUrl(), Gamebase.Launching.getLaunchingInformations().getCsUrl());
        String market = info.getMarketUrl();

        // 204 and 202 both finish with no popup to press. 202 shows its server message only as a
        // toast.
        continues(launch(204, "In review"), 204);
        Result<LaunchingInfo> r = launch(202, "QA white list");
        continues(r, 202);
        assertEquals("QA white list", ShadowToast.getTextOfLatestToast());

        r = launch(201, "A new version is out.");
        // For 201 the positive button opens the market with request code 38291, but the request
        // stays unfinished. Only the negative button then lets it finish with 201.
        press("Update available", AlertDialog.BUTTON_POSITIVE, market, 38291);
        assertFalse(r.done);
        press("Update available", AlertDialog.BUTTON_NEGATIVE, null, 0);
        continues(r, 201);

        r = launch(300, "Please update.");
        // For 300 either button finishes the request. The negative button opens the force-update
        // detail URL with code 38290, and the positive button opens the market with code 38291.
        press("Update required", AlertDialog.BUTTON_NEGATIVE, info.getForceUpdateDetailUrl(), 38290);
        continues(r, 300);
        r = launch(300, "Please update.");
        press("Update required", AlertDialog.BUTTON_POSITIVE, market, 38291);
        continues(r, 300);

        // The message contains quotes and a newline, so the JavaScript check below shows how they
        // are escaped when passed to the page.
        r = launch(303, "Back at \"noon\".\nSorry.");
        IntentForResult page = press("Under maintenance", AlertDialog.BUTTON_POSITIVE, MAINTENANCE_PAGE, 38292);
        continues(r, 303);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "gamebase://getMaintenanceInfo?callback=show"));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("javascript:show(\"Back at \\\"noon\\\".\\nSorry.\""));

        // Once this notice is stored on the server, the next 200 reply shows a News popup. Its
        // positive button opens the notice URL with code 38294, and only the negative button
        // finishes the request.
        LaunchingRoutes.put(sdk.server, "notice", new JSONObject().put("title", "News").put("message", "Event today")
                .put("url", "https://example.org/news").put("timestamp", System.currentTimeMillis()));
        r = launch(200, "In service");
        press("News", AlertDialog.BUTTON_POSITIVE, "https://example.org/news", 38294);
        press("News", AlertDialog.BUTTON_NEGATIVE, null, 0);
        continues(r, 200);
        // A second 200 launch finishes without any button being pressed.
        continues(launch(200, "In service"), 200);

        // 500, 301 and 302 each show a popup whose positive button finishes the request with that
        // same status. The 500 title is built from the error name and the code.
        r = launch(500, "busy");
        press("Error : INTERNAL_SERVER_ERROR (500)", AlertDialog.BUTTON_POSITIVE, null, 0);
        continues(r, 500);
        r = launch(301, "Blocked for abuse.");
        press("Account blocked", AlertDialog.BUTTON_POSITIVE, null, 0);
        continues(r, 301);
        r = launch(302, "The service has ended.");
        press("Service ended", AlertDialog.BUTTON_POSITIVE, null, 0);
        continues(r, 302);
        // Only after the service-ended step does the test expect the host activity to be
        // finishing.
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches the view tree depth first and returns the first WebView it finds, or null if the
     * tree has none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
