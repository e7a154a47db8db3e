/*
 * Package-private base for the auth requests that act for a logged-in user. Each subclass adds
 * only its product and API ids and any extra fields.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.SocketRequest;

/**
 * A request about the logged-in user: the user id as a parameter, the Gamebase access token in the
 * header.
 */
abstract class UserRequest extends SocketRequest {

    UserRequest(String productId, String apiId, String userId, String accessToken, String version, String appId) {
        super(productId, apiId, version, appId, accessToken, 0);
        putParameter("userId", userId);
    }
}
