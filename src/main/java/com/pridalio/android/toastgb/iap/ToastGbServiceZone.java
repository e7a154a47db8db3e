/*
 * Names three service zones; nothing here maps them to hosts or settings.
 */
package com.pridalio.android.toastgb.iap;

public enum ToastGbServiceZone {
    ALPHA,
    BETA,
    REAL
}
