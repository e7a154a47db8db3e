/*
 * Carries a server push's type and data text to the game's ServerPushEvent; both are set once in
 * the constructor.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * What the game receives for a server push: its type and its data text.
 */
public class ServerPushEventMessage {

    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServerPushEventMessage{type=" + type + ", data=" + data + "}";
    }
}
