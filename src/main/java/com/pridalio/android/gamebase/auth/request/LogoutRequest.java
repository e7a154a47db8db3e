/*
 * Builds the auth logout request. It carries only what UserRequest sets: the user id parameter and
 * the header access token.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Ends the user's Gamebase session.
 */
public final class LogoutRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "logout";

    public LogoutRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
