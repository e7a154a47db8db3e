/*
 * Registers two receivers for ACTION, one with a counting listener and one with null, then sends
 * one broadcast. The count must be 1: the listener fires once and the null one is passed over
 * without error. Robolectric queues broadcasts on the main looper, so idle() must run before the
 * assertion.
 */
package com.android.vending.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabBroadcastReceiverTest {
    private int received;

    @Test
    public void broadcastReachesListenerAndNullListenerIsIgnored() {
        Context c = RuntimeEnvironment.getApplication();
        IntentFilter f = new IntentFilter(IabBroadcastReceiver.ACTION);
        c.registerReceiver(new IabBroadcastReceiver(() -> received++), f, Context.RECEIVER_NOT_EXPORTED);
        c.registerReceiver(new IabBroadcastReceiver(null), f, Context.RECEIVER_NOT_EXPORTED);
        c.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received);
    }
}
