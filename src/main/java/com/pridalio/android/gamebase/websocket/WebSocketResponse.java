/*
 * Wraps a raw packet string and leaves all parsing to ServerResponse, whose constructor declares
 * JSONException for malformed input.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.protocol.ServerResponse;

import org.json.JSONException;

/**
 * A packet received on the web socket: a reply to a request or a server push.
 */
public class WebSocketResponse extends ServerResponse {

    public WebSocketResponse(String packet) throws JSONException {
        super(packet);
    }
}
