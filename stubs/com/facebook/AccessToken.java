// Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in SDK, not in the build).
package com.facebook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A token of the device's Facebook user. The current token is the one of the signed-in user, or
 * null after a logout. Every token issued stays valid (a logout is local, as with Facebook), so
 * whoever holds one can ask the Graph "me" request who it belongs to.
 */
public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken currentAccessToken;
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    /**
     * A new token for the user, as the login screen or a refresh gives it (stand-in only).
     */
    public static AccessToken issue(String userId) {
        AccessToken accessToken = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), FacebookSdk.getApplicationId(), userId);
        ISSUED.put(accessToken.getToken(), userId);
        return accessToken;
    }

    /**
     * The user an issued token belongs to, or null for a token Facebook never gave.
     */
    static String userOf(String token) {
        return token == null ? null : ISSUED.get(token);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in this field; the SDK also caches the token in shared preferences and
        // broadcasts the change.
        currentAccessToken = accessToken;
    }

    /**
     * Replaces the current token with a new one of the same user; fails when there is none.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = getCurrentAccessToken();
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh."));
            return;
        }
        // The new token is made and the callback answered before this method returns; the SDK asks
        // the Graph API and answers once that request completes.
        AccessToken refreshed = issue(current.getUserId());
        setCurrentAccessToken(refreshed);
        callback.OnTokenRefreshed(refreshed);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + "}";
    }
}
