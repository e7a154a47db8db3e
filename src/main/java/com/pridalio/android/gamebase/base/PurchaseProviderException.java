package com.pridalio.android.gamebase.base;

/**
 * Thrown when a purchase adapter is present in the build but cannot be created.
 */
public class PurchaseProviderException extends Exception {
    public PurchaseProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
