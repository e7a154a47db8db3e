/*
 * Like the other UserRequest subclasses, it sends only the user id and token, under the API id
 * cancelTemporaryWithdrawal. It undoes the withdrawal that TemporaryWithdrawalInfo describes.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Cancels a temporary withdrawal.
 */
public final class CancelTemporaryWithdrawalRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "cancelTemporaryWithdrawal";

    public CancelTemporaryWithdrawalRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
