/*
 * Turns JSON text into nested HashMaps and ArrayLists by recursing through fromJsonValue. In the
 * other direction, it relies on org.json's own wrapping to turn maps and values into JSON.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text, org.json objects and plain maps and lists. JSON null is a null value.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static Map<String, Object> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /** Nested maps, collections and arrays become JSON objects and arrays; null gives null. */
    public static JSONObject toJSONObject(Map<String, ?> map) {
        return map == null ? null : new JSONObject(map);
    }

    /** The JSON text of a map, collection, JSON object or value; null gives null. */
    public static String toJSONString(Object object) {
        if (object == null) {
            return null;
        }
        Object wrapped = JSONObject.wrap(object);
        // wrap turns maps and collections into JSON objects and arrays but leaves a String as it
        // is, so a String is quoted here. For example, the string abc becomes "abc" with quotes,
        // while a map with k=1 becomes {"k":1}.
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is converted as it is read, so nested objects and arrays become maps and
            // lists at any depth.
            map.put(key, fromJsonValue(jsonObject.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJsonValue(jsonArray.get(i)));
        }
        return list;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Only JSON null becomes Java null; strings, numbers and booleans pass through as org.json
        // returned them.
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
