/*
 * Links server replies to error objects. createError turns a failed reply into an exception whose
 * extras hold the raw reply body. getResponseObject later parses that body again to pull out one
 * nested object. Both depend on EXTRA_SERVER_RESPONSE, the key under which the body is stored.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.protocol.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a failed server reply into a GamebaseException that carries the reply, so that the ban
 * information and the forcing mapping ticket can be read back from it.
 */
public final class AuthErrors {

    public static final int RESULT_BANNED = 403;
    public static final int RESULT_ALREADY_MAPPED = 409;

    public static final String EXTRA_SERVER_RESPONSE = "serverResponse";

    private AuthErrors() {
    }

    /**
     * Banned gives code 7, an IdP already mapped to another user 3302, anything else 3999.
     */
    public static GamebaseException createError(String domain, String apiName, ServerResponse response) {
        int resultCode = response.getResultCode();
        // Example: a reply with result code 409 maps to 3302, while 500 falls through to 3999.
        int code = resultCode == RESULT_BANNED ? 7 : resultCode == RESULT_ALREADY_MAPPED ? 3302 : 3999;
        GamebaseException error = GamebaseError.newErrorWithAppendMessage(domain, code,
                apiName + " failed (" + resultCode + " " + response.getResultMessage() + ")");
        // Storing the body text is what lets BanInfo.from and ForcingMappingTicket.from read it
        // again later.
        error.putExtra(EXTRA_SERVER_RESPONSE, response.getBody());
        return error;
    }

    /**
     * The object under key in the server reply the error carries, or null.
     */
    public static JSONObject getResponseObject(GamebaseException exception, String key) {
        String body = exception == null ? null : exception.getExtra(EXTRA_SERVER_RESPONSE);
        if (body == null) {
            return null;
        }
        try {
            // A body that is not a JSON object, or has no object under key, yields null instead of
            // an exception.
            return new JSONObject(body).optJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
