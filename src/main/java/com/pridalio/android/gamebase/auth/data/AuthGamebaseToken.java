/*
 * Holds one token string and has no setter; a fresh instance returns null from getAccessToken.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase access token of a login. It is saved as JSON so the next start can log in with it.
 */
public class AuthGamebaseToken extends ValueObject {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
