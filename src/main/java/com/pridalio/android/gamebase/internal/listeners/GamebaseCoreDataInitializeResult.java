/*
 * Immutable carrier of one initialization outcome, with three final fields set once by the
 * constructor and getters that only return them. A reader checks getException first: a non-null
 * value means the initialization failed.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The outcome of one initialization: its configuration, the launching info (may be null) and the
 * error (null on success).
 */
public final class GamebaseCoreDataInitializeResult {
    private final GamebaseConfiguration configuration;
    private final LaunchingInfo launchingInfo;
    private final GamebaseException exception;

    /**
     * Stores the references as given, with no copying and no null checks, so the caller decides
     * which of the three are null.
     */
    public GamebaseCoreDataInitializeResult(GamebaseConfiguration configuration, LaunchingInfo launchingInfo, GamebaseException exception) {
        this.configuration = configuration;
        this.launchingInfo = launchingInfo;
        this.exception = exception;
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public GamebaseException getException() {
        return exception;
    }
}
