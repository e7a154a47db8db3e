/*
 * Builds the auth request that starts a temporary withdrawal. WithdrawalImpl sends it and reads
 * the reply into a TemporaryWithdrawalInfo.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Withdraws the user after a grace period; the reply holds its end (gracePeriodDate).
 */
public final class TemporaryWithdrawalRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "temporaryWithdrawal";

    public TemporaryWithdrawalRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
