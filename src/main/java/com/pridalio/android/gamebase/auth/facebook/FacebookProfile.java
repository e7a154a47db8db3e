/*
 * Turns the JSON object into a map through its string form and hands the map to
 * AuthProviderProfile; the constructor may throw JSONException.
 */
package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of the Graph "me" request (id, name, email, gender, birthday, as far as given).
 */
public class FacebookProfile extends AuthProviderProfile {

    public FacebookProfile(JSONObject me) throws JSONException {
        super(JsonUtil.toMap(me.toString()));
    }
}
