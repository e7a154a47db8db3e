/*
 * Immutable pair of store codes from before and after a change. The old code has no nullness
 * annotation and may be null, while the new one is marked @NonNull.
 */
package com.pridalio.android.gamebase.internal.listeners;

import androidx.annotation.NonNull;

/**
 * Sent to the system info listeners when the store code changes.
 */
public final class GamebaseSystemInfoStoreCodeChangedResult {
    private final String oldStoreCode;
    private final String newStoreCode;

    /**
     * The annotation only warns at compile time; nothing here rejects a null new code.
     */
    public GamebaseSystemInfoStoreCodeChangedResult(String oldStoreCode, @NonNull String newStoreCode) {
        this.oldStoreCode = oldStoreCode;
        this.newStoreCode = newStoreCode;
    }

    public String getOldStoreCode() {
        return oldStoreCode;
    }

    @NonNull
    public String getNewStoreCode() {
        return newStoreCode;
    }
}
