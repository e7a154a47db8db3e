/*
 * Converts objects and JSON text into indented JSON strings through Gson, and reads string fields
 * from org.json objects with an empty-string fallback. The string overload parses with org.json
 * first, then re-parses that output with Gson's JsonParser and hands it to the object overload for
 * printing. optString also sends a log report the first time a key is found null, and remembers in
 * shared preferences that it did so.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseJsonUtil {

    private static String domain = GamebasePluginUtil.makeDomain(GamebaseJsonUtil.class.getSimpleName());
    private static String prefix = GamebasePluginUtil.makePrefix(GamebaseJsonUtil.class.getSimpleName());

    public static final String DEFAULT_JSON_RETURN = "";

    /**
     * A new pretty-printing Gson is built on each call, and whatever Gson can serialize is
     * accepted.
     */
    public static String toPrettyJsonString(Object object) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(object);
    }

    /**
     * Returns null, not DEFAULT_JSON_RETURN, when the text is not a JSON object; an array such as
     * "[1]" fails the JSONObject parse and only gets a debug log.
     */
    public static String toPrettyJsonString(String jsonString) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
        }

        if (jsonObj == null) {
            return null;
        }

        return toPrettyJsonString(JsonParser.parseString(jsonObj.toString()));
    }

    public static String optString(JSONObject jsonObj, String key) {
        if (jsonObj == null) {
            return "";
        }

        if (key == null) {
            return "";
        }

        // isNull is true for an absent key as well as an explicit null. The flag is per key name,
        // so key "name" is reported once in total, whichever object lacks it.
        if (jsonObj.isNull(key)) {
            String prefStoreKey = String.format("optString_key_%s", key);
            boolean isAlreadySend = PreferencesUtil.getBoolean(prefStoreKey, false);
            if (!isAlreadySend) {
                GamebaseEngine.sendLogReport(GamebasePluginUtil.makeMessage(prefix, String.format("optString isNull. key: %s, jsonObj: %s", key, jsonObj)));
                PreferencesUtil.putBoolean(prefStoreKey, true);
            }
        }
        return jsonObj.optString(key, "");
    }

}
