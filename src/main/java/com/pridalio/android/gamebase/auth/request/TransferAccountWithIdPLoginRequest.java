/*
 * Builds the auth request that logs this device's IdP in as a transfer account's user. The account
 * id and password go into the payload.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.SocketRequest;

/**
 * Logs this device's IdP (guest) in as the user of a transfer account.
 */
public final class TransferAccountWithIdPLoginRequest extends SocketRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "transferAccountWithIdPLogin";

    public TransferAccountWithIdPLoginRequest(String accountId, String accountPassword,
                                              AuthProviderConfiguration configuration, AuthProviderCredential credential,
                                              String version, String appId) {
        // The header access token is null. Unlike UserRequest subclasses, this request carries no
        // logged-in user's token.
        super(PRODUCT_ID, API_ID, version, appId, null, 0);
        putPayload("accountId", accountId);
        putPayload("accountPassword", accountPassword);
        // The configuration and credential are handed to IdpLoginRequest.putIdPFields together
        // with this request, after the account pair is already in the payload.
        IdpLoginRequest.putIdPFields(this, configuration, credential);
    }
}
