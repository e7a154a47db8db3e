/*
 * Builds the auth request for mapping. The forcing flag picks the API id, the IdP fields come from
 * the IdpLoginRequest helper, and a forcing key is added to the payload. The shorter constructor
 * passes a null key.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Maps an IdP user to the logged-in user; forcibly (with the forcing mapping key of the
 * "already mapped" reply) takes it from the user that holds it.
 */
public final class AddMappingRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "addMapping";
    public static final String API_ID_FORCIBLY = "addMappingForcibly";

    public AddMappingRequest(String userId, String accessToken, boolean forcing,
                             AuthProviderConfiguration configuration, AuthProviderCredential credential,
                             String version, String appId) {
        this(userId, accessToken, forcing, null, configuration, credential, version, appId);
    }

    public AddMappingRequest(String userId, String accessToken, boolean forcing, String forcingMappingKey,
                             AuthProviderConfiguration configuration, AuthProviderCredential credential,
                             String version, String appId) {
        // Example: forcing true sends addMappingForcibly, and false sends addMapping.
        super(PRODUCT_ID, forcing ? API_ID_FORCIBLY : API_ID, userId, accessToken, version, appId);
        IdpLoginRequest.putIdPFields(this, configuration, credential);
        // Called even when the key is null, as it is with the shorter constructor.
        putPayload("forcingMappingKey", forcingMappingKey);
    }
}
