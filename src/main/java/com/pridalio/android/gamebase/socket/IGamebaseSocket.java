/*
 * Contract of a socket that can connect again. connect starts an attempt, and the Listener hears
 * the open, each incoming packet, a close with its code and reason, or a failure before opening.
 */
package com.pridalio.android.gamebase.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One socket that can be connected again after it closed or failed. Events go to the listener.
 */
public interface IGamebaseSocket {

    interface Listener {
        void onConnected(@NonNull IGamebaseSocket socket);

        /**
         * Carries the close code and a reason text that is never null.
         */
        void onDisconnected(@NonNull IGamebaseSocket socket, int code, @NonNull String reason);

        /**
         * A connect attempt failed before the socket opened.
         */
        void onError(@NonNull IGamebaseSocket socket, @Nullable Exception e);

        /**
         * Gets each received text packet, never null.
         */
        void onMessage(@NonNull IGamebaseSocket socket, @NonNull String packet);
    }

    void setListener(@NonNull Listener listener);

    boolean isConnected();

    @Nullable
    String getSocketId();

    /**
     * Starts a connect attempt and returns at once; the result comes through the listener.
     */
    void connect(@NonNull String url, long timeoutMs);

    void send(@NonNull String packet);

    void disconnect();
}
