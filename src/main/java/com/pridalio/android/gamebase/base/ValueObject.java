package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * Base of the SDK's value classes: read from and written to JSON with Gson.
 */
public abstract class ValueObject {

    private static final Gson GSON = new Gson();

    /** Throws an unchecked exception when the JSON is malformed. */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
