package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.IGamebaseSocket;

/**
 * Hears how the client's connect retries ended.
 */
public interface ReconnectListener {

    /** Connected on a later url than the first. */
    void onReconnectedWithNextUrl(@NonNull IGamebaseSocket socket, int retryCount);

    /** Connected on the first url after retrying it. */
    void onReconnected(@NonNull IGamebaseSocket socket, int retryCount);

    /** Every url failed; urlIndex is past the last url. */
    void onReconnectFailed(@NonNull GamebaseException exception, int urlIndex);
}
