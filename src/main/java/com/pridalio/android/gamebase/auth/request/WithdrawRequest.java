/*
 * Builds the auth withdraw request that WithdrawalImpl.withdraw sends. Only UserRequest's user id
 * and header token are set.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Deletes the user.
 */
public final class WithdrawRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "withdraw";

    public WithdrawRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
