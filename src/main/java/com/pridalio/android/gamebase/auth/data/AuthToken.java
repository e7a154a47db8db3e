/*
 * Carries the reply fields as a value object. getGamebaseToken swaps a null token for an empty
 * one, so getAccessToken can chain without a null check. getAuthMappingInfoKeyList reduces the
 * mapping list to IdP codes.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply to a login or mapping: the user, the Gamebase token and the mapped IdPs.
 * An empty token (no user id) means logged out.
 */
public class AuthToken extends ValueObject {

    private String userId;
    private AuthGamebaseToken gamebaseToken = new AuthGamebaseToken();
    private List<AuthMappingInfo> authMappingList = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    /**
     * Never null.
     */
    public AuthGamebaseToken getGamebaseToken() {
        if (gamebaseToken == null) {
            gamebaseToken = new AuthGamebaseToken();
        }
        return gamebaseToken;
    }

    public String getAccessToken() {
        return getGamebaseToken().getAccessToken();
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        return authMappingList;
    }

    /**
     * The list is stored as given, so later changes the caller makes to it show through.
     */
    public void setAuthMappingList(List<AuthMappingInfo> authMappingList) {
        this.authMappingList = authMappingList;
    }

    /**
     * The IdP codes of the mapping list.
     */
    public List<String> getAuthMappingInfoKeyList() {
        // A null list gives an empty result; order and duplicates follow the mapping list.
        List<String> keys = new ArrayList<>();
        if (authMappingList != null) {
            for (AuthMappingInfo info : authMappingList) {
                keys.add(info.getIdPCode());
            }
        }
        return keys;
    }
}
