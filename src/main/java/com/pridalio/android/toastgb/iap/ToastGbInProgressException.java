/*
 * Unchecked, so callers of purchase need no throws clause and must catch it themselves to recover.
 */
package com.pridalio.android.toastgb.iap;

/**
 * Thrown by ToastGbIap.purchase while an earlier purchase of the same store is not finished.
 */
public class ToastGbInProgressException extends RuntimeException {
    public ToastGbInProgressException(String message) {
        super(message);
    }
}
