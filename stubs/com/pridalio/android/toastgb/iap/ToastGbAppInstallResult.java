// Stand-in for the install result of the purchase library's ONE store app installer (not available).
package com.pridalio.android.toastgb.iap;

public class ToastGbAppInstallResult {
    private final String message;

    public ToastGbAppInstallResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
