/*
 * Wraps a numeric code, a message and an optional cause as an immutable value; the two factories
 * build the layer's own error codes with no cause.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

/**
 * The outcome of a store call. Store codes pass through unchanged; this layer adds its own codes
 * for an invalid parameter and a store without a module.
 */
public class ToastGbIapResult {
    /**
     * Only code 0 counts as success; USER_CANCELED (1) and every other store code make isSuccess()
     * return false.
     */
    public static final int SUCCESS = 0;
    public static final int USER_CANCELED = 1;
    public static final int INVALID_PARAMETER = 1001;
    public static final int NOT_SUPPORTED_MODULE = 1002;

    private final int code;
    private final String message;
    private final Throwable cause;

    public ToastGbIapResult(int code, String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static ToastGbIapResult newInvalidParameter(String message) {
        return new ToastGbIapResult(INVALID_PARAMETER, message, null);
    }

    public static ToastGbIapResult newNotSupportedModuleError() {
        return new ToastGbIapResult(NOT_SUPPORTED_MODULE, "No purchase module for this store.", null);
    }

    /**
     * A result with code USER_CANCELED still reports false here, so a cancel has to be told apart
     * from a failure through getCode().
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "ToastGbIapResult{code=" + code + ", message=" + message + ", cause=" + cause + "}";
    }
}
