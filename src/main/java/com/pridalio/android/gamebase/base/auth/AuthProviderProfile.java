package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/**
 * The profile fields an IdP gave about its user.
 */
public class AuthProviderProfile {

    private final Map<String, Object> information;

    public AuthProviderProfile(Map<String, Object> information) {
        this.information = information;
    }

    public Map<String, Object> getInformation() {
        return information;
    }

    @Override
    public String toString() {
        return String.valueOf(information);
    }
}
