/*
 * Central factory for SDK exceptions. Callers pass a domain and a numeric code, and the message is
 * looked up in a fixed table, so a given code reads the same everywhere. The append variants add
 * caller text after one space, and every variant can carry a cause.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes {@link GamebaseException}s whose message is the default text of the code, optionally
 * followed by an appended text.
 */
public final class GamebaseError {

    /**
     * Filled once in the static block and only read afterwards. Codes absent from the table still
     * get a generic text from defaultMessage.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(1, "Not initialized.");
        MESSAGES.put(2, "Not logged in.");
        MESSAGES.put(3, "Invalid parameter.");
        MESSAGES.put(4, "Invalid JSON format.");
        MESSAGES.put(7, "The user is banned.");
        MESSAGES.put(9, "Not allowed while logged in with this provider.");
        MESSAGES.put(31, "The web view was closed with an error.");
        MESSAGES.put(32, "activeApp() has not been called.");
        MESSAGES.put(33, "A request parameter holds an invalid character.");
        MESSAGES.put(101, "The request timed out.");
        MESSAGES.put(110, "Network error.");
        MESSAGES.put(999, "Socket error.");
        MESSAGES.put(3002, "The provider does not support this login.");
        MESSAGES.put(3006, "Invalid IdP parameter.");
        MESSAGES.put(3009, "IdP login failed.");
        MESSAGES.put(3010, "Another authentication is in progress.");
        MESSAGES.put(3102, "No saved access token.");
        MESSAGES.put(3103, "No last logged-in provider.");
        MESSAGES.put(3201, "Already logged in.");
        MESSAGES.put(3202, "The auth provider is not configured.");
        MESSAGES.put(3701, "The launching status does not allow this.");
        MESSAGES.put(3999, "Unknown authentication error.");
        MESSAGES.put(4001, "Purchase is not initialized or the store is not available.");
        MESSAGES.put(4003, "A purchase is already in progress.");
        MESSAGES.put(4006, "No product found");
        MESSAGES.put(4999, "Unknown purchase error.");
        MESSAGES.put(7001, "Invalid web view URL.");
        MESSAGES.put(7004, "Closed by a newer web view.");
        MESSAGES.put(7999, "Unknown web view error.");
        MESSAGES.put(9999, "Unknown error.");
    }

    private GamebaseError() {
    }

    static String defaultMessage(int code) {
        String message = MESSAGES.get(code);
        // Unknown codes fall back to a text naming the code; for example, 5 gives "Error (code
        // 5).". The method is package-private, so only this package reads it directly.
        return message != null ? message : "Error (code " + code + ").";
    }

    public static GamebaseException newError(String domain, int code) {
        return newError(domain, code, null);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        // The looked-up text becomes the exception message, while the domain and code stay
        // separate fields for callers to branch on.
        return new GamebaseException(domain, code, defaultMessage(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage, Throwable cause) {
        // The appended text follows a single space. For example, code 3 with "'userId' is null."
        // reads "Invalid parameter. 'userId' is null.", and a null appendMessage shows as the word
        // null.
        return new GamebaseException(domain, code, defaultMessage(code) + " " + appendMessage, cause);
    }
}
