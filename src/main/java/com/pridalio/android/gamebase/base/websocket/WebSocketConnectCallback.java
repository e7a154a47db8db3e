package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.IGamebaseSocket;
import com.pridalio.android.gamebase.socket.SocketConnectCallback;

/**
 * The socket manager's connect callback: the socket's result, named by the socket id.
 */
public interface WebSocketConnectCallback extends SocketConnectCallback {

    void onConnect(RequestInfo requestInfo, GamebaseException exception);

    @Override
    default void onResult(IGamebaseSocket socket, GamebaseException error) {
        onConnect(new RequestInfo(socket.getSocketId()), error);
    }
}
