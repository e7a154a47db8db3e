/*
 * Mutable message with public fields; each message built by ObserverDispatcher gets its own
 * shallow copy of the map.
 */
package com.pridalio.android.gamebase.observer;

import java.util.Map;

/**
 * What observers receive: the type and its values ("code", "message", "data").
 */
public class ObserverMessage {

    public String type;
    public Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        // Relies on the map's own toString, so nested values print however they render themselves.
        return "ObserverMessage{type=" + type + ", data=" + data + "}";
    }
}
