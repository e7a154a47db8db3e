/*
 * Adapts the Java-WebSocket client to IGamebaseSocket. connect builds a Connection, makes it the
 * current one and starts it. Each Connection callback first checks that it is still current, then
 * updates the shared connected flag or calls the listener. setListener must come before connect,
 * and send needs an earlier connect.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.socket.IGamebaseSocket;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

/**
 * The default socket, on Java-WebSocket's client. Every connect opens a fresh connection. A
 * failure before open is reported once through onError (with the library's own exception, so a
 * connect timeout stays a SocketTimeoutException); a failure after open is reported as
 * onDisconnected.
 */
public class DefaultWebSocket implements IGamebaseSocket {

    /**
     * Fixed for the life of this object, so it stays the same across reconnects.
     */
    private final String socketId = UUID.randomUUID().toString();
    private volatile boolean connected;
    private volatile Listener listener;
    /**
     * The newest connection; Connection.isCurrent compares against it so events of replaced
     * connections are dropped.
     */
    private volatile Connection connection;

    @Override
    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getSocketId() {
        return socketId;
    }

    @Override
    public void connect(@NonNull String url, long timeoutMs) {
        final Connection newConnection;
        try {
            // A url that fails to parse is reported through the listener, which is why setListener
            // must come first. The long timeout is narrowed to int for the library.
            newConnection = new Connection(new URI(url), (int) timeoutMs);
        } catch (Exception e) {
            listener.onError(this, e);
            return;
        }
        // Stored before starting, so the new connection's callbacks already pass isCurrent.
        connection = newConnection;
        newConnection.connect();
    }

    @Override
    public void send(@NonNull String packet) {
        // Needs an earlier connect; before one, connection is null.
        connection.send(packet);
    }

    @Override
    public void disconnect() {
        Connection current = connection;
        if (current != null) {
            current.close();
        }
    }

    /**
     * One underlying connection. Events of a connection that a newer one replaced are dropped.
     */
    private final class Connection extends org.java_websocket.client.WebSocketClient {

        private boolean opened;
        private boolean failed;

        Connection(URI uri, int timeoutMs) {
            super(uri, new Draft_6455(), null, timeoutMs);
            // Runs the library's thread as a daemon, so an open socket does not keep the JVM
            // alive.
            setDaemon(true);
        }

        private boolean isCurrent() {
            return connection == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (!isCurrent()) {
                return;
            }
            // opened belongs to this connection alone; connected is shared and reflects only the
            // current one.
            opened = true;
            connected = true;
            listener.onConnected(DefaultWebSocket.this);
        }

        @Override
        public void onMessage(String message) {
            if (isCurrent()) {
                listener.onMessage(DefaultWebSocket.this, message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!isCurrent()) {
                return;
            }
            // If onError already reported this attempt, failed is set and the close adds nothing.
            // If the close comes first, it raises the error itself and a later onError is skipped.
            if (opened) {
                connected = false;
                listener.onDisconnected(DefaultWebSocket.this, code, reason == null ? "" : reason);
            } else if (!failed) {
                failed = true;
                listener.onError(DefaultWebSocket.this, new IOException("closed before open (" + code + "): " + reason));
            }
        }

        @Override
        public void onError(Exception ex) {
            // After open the library closes the connection next, which reports it.
            if (!isCurrent() || opened || failed) {
                return;
            }
            failed = true;
            listener.onError(DefaultWebSocket.this, ex);
        }
    }
}
