package com.pridalio.android.gamebase.base.websocket;

/**
 * Names what an answer belongs to: the api id of a request, or the socket id of a connect.
 */
public class RequestInfo {

    private final String name;

    public RequestInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RequestInfo(" + name + ")";
    }
}
