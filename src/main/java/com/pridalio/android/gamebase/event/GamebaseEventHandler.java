package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * The game's event handler; called on the main thread.
 */
public interface GamebaseEventHandler {
    void onEventHandler(GamebaseEventMessage message);
}
