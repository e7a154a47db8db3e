/*
 * Holds one server push as plain public final fields, filled once from a Builder. The Builder's
 * constructor fixes the type, product id, transaction id and stamp, and its setters add the
 * optional flags, popup map and data. copyOf lets a caller keep every value of a builder and
 * change only the type. ServerPushHandler acts on the flags and hands the same object back through
 * its callback.
 */
package com.pridalio.android.gamebase.serverpush;

import java.util.Map;

/**
 * One server push, immutable; built with {@link Builder}.
 */
public final class ServerPushData {

    public final String type;
    public final String productId;
    public final String transactionId;
    public final long stamp;
    public final boolean disconnect;
    public final boolean stopHeartbeat;
    public final boolean logout;
    public final boolean popup;
    /**
     * Holds the map reference the builder had; build copies no entries, so later changes to that
     * map show here too.
     */
    public final Map<String, Object> popupMap;
    public final String data;

    private ServerPushData(Builder b) {
        type = b.type;
        productId = b.productId;
        transactionId = b.transactionId;
        stamp = b.stamp;
        disconnect = b.disconnect;
        stopHeartbeat = b.stopHeartbeat;
        logout = b.logout;
        popup = b.popup;
        popupMap = b.popupMap;
        data = b.data;
    }

    @Override
    public String toString() {
        return "ServerPushData{type=" + type + ", productId=" + productId + ", stamp=" + stamp
                + ", disconnect=" + disconnect + ", stopHeartbeat=" + stopHeartbeat + ", logout=" + logout
                + ", popup=" + popup + ", popupMap=" + popupMap + ", data=" + data + "}";
    }

    /**
     * The flags start false, and popupMap and data start null, until their setters run; each
     * setter returns this so calls chain.
     */
    public static final class Builder {
        private final String type;
        private final String productId;
        private final String transactionId;
        private final long stamp;
        private boolean disconnect;
        private boolean stopHeartbeat;
        private boolean logout;
        private boolean popup;
        private Map<String, Object> popupMap;
        private String data;

        public Builder(String type, String productId, String transactionId, long stamp) {
            this.type = type;
            this.productId = productId;
            this.transactionId = transactionId;
            this.stamp = stamp;
        }

        /** A builder with every field of src and the given type. */
        public static Builder copyOf(Builder src, String newType) {
            // Sets each optional field from src through the chained setters; popupMap is passed as
            // the same reference, so both builders share one map. Example: copyOf(b, "X") gives a
            // builder that differs from b only in its type.
            return new Builder(newType, src.productId, src.transactionId, src.stamp)
                    .setDisconnect(src.disconnect)
                    .setStopHeartbeat(src.stopHeartbeat)
                    .setLogout(src.logout)
                    .setPopup(src.popup)
                    .setPopupMap(src.popupMap)
                    .setData(src.data);
        }

        public Builder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        public Builder setStopHeartbeat(boolean stopHeartbeat) {
            this.stopHeartbeat = stopHeartbeat;
            return this;
        }

        public Builder setLogout(boolean logout) {
            this.logout = logout;
            return this;
        }

        public Builder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        public Builder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so a builder can be
         * changed and built again.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
