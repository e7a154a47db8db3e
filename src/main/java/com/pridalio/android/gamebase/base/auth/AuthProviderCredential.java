package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * What an IdP login (or the game) gives to log in with Gamebase, kept as a map of parameters.
 */
public class AuthProviderCredential {

    public static final String PROVIDER_NAME = "provider_name";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String SUB_CODE = "sub_code";
    public static final String EXTRA_PARAMS = "extra_params";

    private final Map<String, Object> parameters;

    /**
     * A copy of the map; null gives an empty credential (no provider name).
     */
    public AuthProviderCredential(Map<String, Object> parameters) {
        this.parameters = parameters != null ? new HashMap<>(parameters) : new HashMap<String, Object>();
    }

    public AuthProviderCredential(String providerName, String accessToken, String authorizationCode) {
        this.parameters = new HashMap<>();
        parameters.put(PROVIDER_NAME, providerName);
        parameters.put(ACCESS_TOKEN, accessToken);
        parameters.put(AUTHORIZATION_CODE, authorizationCode);
    }

    public String getProviderName() {
        return (String) parameters.get(PROVIDER_NAME);
    }

    public String getAccessToken() {
        return (String) parameters.get(ACCESS_TOKEN);
    }

    public String getAuthorizationCode() {
        return (String) parameters.get(AUTHORIZATION_CODE);
    }

    public String getSubCode() {
        return (String) parameters.get(SUB_CODE);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>) parameters.get(EXTRA_PARAMS);
    }

    public boolean containsKey(String key) {
        return parameters.containsKey(key);
    }

    public Object get(String key) {
        return parameters.get(key);
    }

    /**
     * The credential's own map, so a put changes the credential.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "AuthProviderCredential{providerName='" + getProviderName() + "', keys=" + parameters.keySet() + '}';
    }
}
