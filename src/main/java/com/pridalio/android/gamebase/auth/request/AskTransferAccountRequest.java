/*
 * Adds nothing to what UserRequest sets from the user id and token; it differs from the other user
 * requests only in its API id, getTransferAccount.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Queries the user's transfer account.
 */
public final class AskTransferAccountRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "getTransferAccount";

    public AskTransferAccountRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
