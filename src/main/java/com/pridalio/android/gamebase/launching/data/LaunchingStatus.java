/*
 * Read-only code and message. The code is 0 when absent, which falls outside 2xx: 200 passes,
 * while 0 and 503 do not.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Launching status: a code (2xx lets the game go on) and the server's message.
 */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
