/*
 * Completion hook for socket-manager requests: requestInfo names the request that finished, and
 * response and exception are each nullable, so either one may carry the outcome.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;

/**
 * The one answer to a request sent through the socket manager: a response, or an error.
 */
public interface SocketRequestCallback {
    void onResponse(RequestInfo requestInfo, @Nullable ServerResponse response, @Nullable GamebaseException exception);
}
