/*
 * One callback method that receives the parsed push data; keep its work short, because the socket
 * thread runs it before the push itself is handled.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.serverpush.ServerPushData;

/**
 * The SDK's own listener for server pushes; called on the socket thread before the push is
 * handled, in the foreground and in the background.
 */
public interface ServerPushListener {
    void onServerPushReceived(ServerPushData serverPushData);
}
