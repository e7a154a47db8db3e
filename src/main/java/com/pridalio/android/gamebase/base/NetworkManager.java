/*
 * Checks the active network through the system connectivity service. It uses the deprecated
 * NetworkInfo API, hence the suppression.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public final class NetworkManager {

    private NetworkManager() {
    }

    /** True when connected; also true when the state cannot be read, so requests are not blocked. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return true;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives false. A network that exists but is still connecting also
            // gives false, since isConnected must hold.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }
}
