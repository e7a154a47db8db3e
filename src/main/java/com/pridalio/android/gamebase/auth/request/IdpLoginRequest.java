/*
 * Logs in with no user yet: the base request gets no access token. putIdPFields, which
 * AddMappingRequest also uses, fills the payload from the IdP configuration and credential.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.SocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Logs in with an IdP credential; the server gives the user mapped to that IdP user (a new user
 * the first time).
 */
public final class IdpLoginRequest extends SocketRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "idPLogin";

    public IdpLoginRequest(AuthProviderConfiguration configuration, AuthProviderCredential credential, String version, String appId) {
        // No access token is passed, because this request is the one that yields a user and token.
        super(PRODUCT_ID, API_ID, version, appId, null, 0);
        putIdPFields(this, configuration, credential);
    }

    /**
     * The IdP's configuration and credential as payload; either may be null.
     */
    static void putIdPFields(WebSocketRequest request, AuthProviderConfiguration configuration, AuthProviderCredential credential) {
        if (configuration != null) {
            request.putPayload("idPCode", configuration.getProviderName());
            request.putPayload("clientId", configuration.getClientId());
            request.putPayload("thirdIdPCode", configuration.getThirdIdPCode());
        }
        if (credential != null) {
            // When both are given, idPCode comes from the configuration and the credential's
            // provider name is unused; with only a credential, idPCode falls back to that name.
            // Example: a null configuration and a guest credential give idPCode guest.
            if (configuration == null) {
                request.putPayload("idPCode", credential.getProviderName());
            }
            // All four credential fields are put even when they are null.
            request.putPayload("accessToken", credential.getAccessToken());
            request.putPayload("authorizationCode", credential.getAuthorizationCode());
            request.putPayload("subCode", credential.getSubCode());
            request.putPayload("extraParams", credential.getExtraParams());
        }
    }
}
