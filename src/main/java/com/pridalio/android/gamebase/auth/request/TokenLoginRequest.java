/*
 * Builds the auth tokenLogin request on SocketRequest itself rather than UserRequest, so no user
 * id parameter is set. The caller passes two tokens: one goes into the header, and the other goes
 * into the payload with the provider name, subCode and extraParams.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.SocketRequest;

import java.util.Map;

/**
 * Logs in again with a Gamebase access token (the saved one, or a forcing mapping ticket's).
 */
public final class TokenLoginRequest extends SocketRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "tokenLogin";

    public TokenLoginRequest(String providerName, String headerAccessToken, String payloadAccessToken, String subCode,
                             Map<String, Object> extraParams, String version, String appId) {
        super(PRODUCT_ID, API_ID, version, appId, headerAccessToken, 0);
        putPayload("idPCode", providerName);
        putPayload("accessToken", payloadAccessToken);
        putPayload("subCode", subCode);
        putPayload("extraParams", extraParams);
    }
}
