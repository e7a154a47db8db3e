package com.pridalio.android.gamebase.event.data;

/**
 * One event for the game: a category (e.g. "serverPushAppKickout", "observerLaunching",
 * "purchaseUpdated") and its data as JSON text.
 */
public class GamebaseEventMessage {

    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }

    @Override
    public String toString() {
        return "GamebaseEventMessage{category=" + category + ", data=" + data + "}";
    }
}
