/*
 * Checks MaruCustomDialog's message codes under Robolectric: 0 and 3 show toasts, 1 and 2 show
 * alerts, and 2 and 3 render HTML so only the text remains. Clicking an alert's button sends
 * AndroidMgr|AJR_OnAlertClickEvent|<index> to the UnityPlayer recorder, using the index that was
 * set when that alert was sent.
 */
package com.velraren.digisoul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaruCustomDialogTest {
    private final MaruCustomDialog dialog = new MaruCustomDialog(Robolectric.setupActivity(Activity.class));

    /**
     * Idles so the posted toast or alert exists before the test reads it.
     */
    private void send(int code, String msg) {
        dialog.setMsg(msg);
        dialog.sendMessage(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void codesShowToastsAndAlertsAndEachButtonSendsItsOwnIndex() {
        UnityPlayer.sent.clear();
        send(0, "plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        send(3, "<b>html toast</b>");
        assertEquals("html toast", ShadowToast.getTextOfLatestToast());
        dialog.setEventIndex(4);
        send(2, "<i>html alert</i>");
        assertEquals("html alert", alertText());
        AlertDialog htmlAlert = ShadowAlertDialog.getLatestAlertDialog();
        dialog.setBtnStr("OK");
        dialog.setEventIndex(2);
        send(1, "alert");
        assertEquals("alert", alertText());
        // Set after the alert was shown, so the click below must still send 2; the HTML alert,
        // clicked second, sends its own 4.
        dialog.setEventIndex(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        htmlAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("AndroidMgr|AJR_OnAlertClickEvent|2", "AndroidMgr|AJR_OnAlertClickEvent|4"), UnityPlayer.sent);
    }

    @Test
    public void messagesSentBeforeTheMainThreadRunsKeepTheirOwnTexts() {
        dialog.setMsg("first");
        dialog.sendMessage(0);
        dialog.setMsg("second");
        dialog.sendMessage(0);
        // Both texts show, so each message keeps the text set when it was sent rather than the
        // dialog's latest one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first"));
        assertTrue(ShadowToast.showedToast("second"));
    }
}
