/*
 * Pairs an IdP code with the user's key at that IdP; AuthToken collects these and lists their
 * codes.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP mapped to the Gamebase user.
 */
public class AuthMappingInfo extends ValueObject {

    private String idPCode;
    private String authKey;

    public String getIdPCode() {
        return idPCode;
    }

    /**
     * The user's key at that IdP.
     */
    public String getAuthKey() {
        return authKey;
    }
}
