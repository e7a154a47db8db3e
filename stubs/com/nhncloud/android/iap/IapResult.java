// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapResult (not available): the outcome of a
// billing call.
package com.nhncloud.android.iap;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class IapResult {
    public static final int SUCCESS = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 2;
    /** The ONE store app must be installed or updated. */
    public static final int STORE_APP_NEEDED = 302;

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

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

    public String toJsonPrettyString() {
        try {
            return new JSONObject().put("code", code).put("message", message)
                    .put("cause", cause == null ? null : cause.toString()).toString(2);
        } catch (JSONException e) {
            return toString();
        }
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", message=" + message + ", cause=" + cause + "}";
    }
}
