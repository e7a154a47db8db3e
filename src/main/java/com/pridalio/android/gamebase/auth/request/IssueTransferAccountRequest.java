/*
 * Builds the auth request that issues a transfer account. It carries only what UserRequest sets:
 * the user id parameter and the header access token.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Issues a transfer account for the user.
 */
public final class IssueTransferAccountRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "issueTransferAccount";

    public IssueTransferAccountRequest(String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
    }
}
