/*
 * Holds final references to a type and a value map. The map itself is not copied here and may be
 * null.
 */
package com.pridalio.android.gamebase.observer;

import java.util.Map;

/**
 * Raw observer data: a type (e.g. "launching") and its values ("code", "message", "data").
 */
public class ObserverData {

    public final String type;
    public final Map<String, Object> data;

    public ObserverData(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
