// Stand-in for the Facebook SDK's com.facebook.GraphRequest (sign-in SDK, no network).
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the "me" request: for a token Facebook issued, it answers with the asked fields that its
 * user has (id and name); any other token gets an error.
 */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Calls back on the calling thread before returning, and returns nothing; the SDK runs the
     * request in the background, returns its task and calls back later.
     */
    public void executeAsync() {
        String userId = accessToken == null ? null : AccessToken.userOf(accessToken.getToken());
        GraphResponse response;
        if (userId == null) {
            response = new GraphResponse(null, new FacebookRequestError("Error validating access token."));
        } else {
            response = new GraphResponse(me(userId, parameters.getString("fields", "id,name")), null);
        }
        callback.onCompleted(response.getJSONObject(), response);
    }

    private static JSONObject me(String userId, String fields) {
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", "Facebook user " + userId);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
