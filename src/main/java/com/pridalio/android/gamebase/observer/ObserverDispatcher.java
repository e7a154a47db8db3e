/*
 * Works in two steps: parse wraps the data in a Handler, and handle builds a new ObserverMessage
 * and passes it to the callback.
 */
package com.pridalio.android.gamebase.observer;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Turns registered observer data into the message that observers receive.
 */
public class ObserverDispatcher {

    @NonNull
    public Handler parse(@NonNull ObserverData observerData) {
        return new Handler(observerData);
    }

    public static final class Handler {
        private final ObserverData observerData;

        Handler(ObserverData observerData) {
            this.observerData = observerData;
        }

        public void handle(@NonNull ObserverCallbacks.MessageCallback callback) {
            // The map gets a shallow copy on every call, so a receiver that edits its message's
            // map leaves the source data and other messages untouched; a null map stays null.
            callback.onMessage(new ObserverMessage(observerData.type,
                    observerData.data == null ? null : new HashMap<>(observerData.data)));
        }
    }
}
