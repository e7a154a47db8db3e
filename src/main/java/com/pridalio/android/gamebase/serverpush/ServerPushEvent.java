/*
 * Callback the game implements to get each server push as a message.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * The game's callback for server pushes; called on the main thread.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
