/*
 * Example run: shows a toast, then an alert with a custom button and event index 3, prints the
 * toast text, the alert message and the button label, then clicks the button, which sends the
 * index to Unity; what the click sends is not printed.
 */
package com.velraren.digisoul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Example (mvn -B test -Dtest=MaruDialogExample): a toast, an alert, and what its button sends to Unity. */
@RunWith(RobolectricTestRunner.class)
public class MaruDialogExample {
    @Test
    public void run() {
        MaruCustomDialog dialog = new MaruCustomDialog(Robolectric.setupActivity(Activity.class));
        dialog.setMsg("Saved!");
        dialog.sendMessage(0);
        // Toasts and alerts appear only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        dialog.setMsg("Reward ready");
        dialog.setBtnStr("Claim");
        dialog.setEventIndex(3);
        dialog.sendMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + shadowOf(alert).getMessage() + " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
