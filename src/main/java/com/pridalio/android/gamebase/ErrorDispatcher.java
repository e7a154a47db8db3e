/*
 * Static sink for auth errors; it only writes the exception's string form as a warning under the
 * tag "ErrorDispatcher".
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Where auth failures of mapping and withdrawal are reported to the rest of the SDK (the log).
 */
final class ErrorDispatcher {

    private ErrorDispatcher() {
    }

    static void dispatch(GamebaseException error) {
        Logger.w("ErrorDispatcher", "Auth failure: " + error);
    }
}
