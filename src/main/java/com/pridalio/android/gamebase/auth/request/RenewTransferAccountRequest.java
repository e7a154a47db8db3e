/*
 * Builds the auth request that renews the transfer account. UserRequest supplies the user id and
 * header token, and the mode, target and new credentials go into the payload.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;

/**
 * Renews the password (and id) of the user's transfer account.
 */
public final class RenewTransferAccountRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "renewTransferAccount";

    public RenewTransferAccountRequest(String userId, String accessToken, RenewalModeType renewalModeType,
                                       RenewalTargetType renewalTargetType, String accountId, String accountPassword,
                                       String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
        // name() gives the constant's text, such as AUTO or ID_PASSWORD. A null mode or target
        // throws a NullPointerException here, before anything is sent.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());
        putPayload("accountId", accountId);
        putPayload("accountPassword", accountPassword);
    }
}
