/*
 * Wraps each push in a new ServerPushHandler; the push's flags alone decide the work, so the type
 * plays no part.
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

/**
 * Turns a push into its handler. The push's flags say what to do, so one handler fits every type.
 */
public class ServerPushParser {

    @NonNull
    public ServerPushHandler parse(@NonNull ServerPushData serverPushData) {
        return new ServerPushHandler(serverPushData);
    }
}
