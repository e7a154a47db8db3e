/*
 * Builds the auth request that unmaps an IdP. On top of UserRequest's user id and header token, it
 * adds the provider name as the idPCode parameter.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Unmaps an IdP from the logged-in user.
 */
public final class RemoveMappingRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "removeMapping";

    public RemoveMappingRequest(String providerName, String userId, String accessToken, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
        putParameter("idPCode", providerName);
    }
}
