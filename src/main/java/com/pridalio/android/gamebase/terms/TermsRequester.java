/*
 * Static entry points that first check that the SDK is initialized and that a terms module exists,
 * then forward the call. A failed check goes straight to the callback, and the module is not
 * called.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

/**
 * Checks a terms call (initialized, module present) and hands it to the terms module.
 */
public final class TermsRequester {
    private static final String DOMAIN = "com.pridalio.android.gamebase.terms.TermsRequester";

    private TermsRequester() {
    }

    public static void showTermsView(boolean initialized, GamebaseTerms terms, Activity activity,
                                     GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        GamebaseException error = check(initialized, terms);
        if (error != null) {
            // Check errors reach the callback on the caller's thread, while the module's own
            // results come on the main thread.
            callback.onCallback(null, error);
            return;
        }
        terms.showTermsView(activity, configuration, callback);
    }

    public static void queryTerms(boolean initialized, GamebaseTerms terms, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        GamebaseException error = check(initialized, terms);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        terms.queryTerms(callback);
    }

    /**
     * Same checks as above; the updateTerms callback takes only an error, so the check result is
     * passed alone.
     */
    public static void updateTerms(boolean initialized, GamebaseTerms terms, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
        GamebaseException error = check(initialized, terms);
        if (error != null) {
            callback.onCallback(error);
            return;
        }
        terms.updateTerms(configuration, callback);
    }

    public static boolean isTermsAgreed(GamebaseTerms terms) {
        // A missing module counts as not agreed rather than as an error.
        return terms != null && terms.isAgreed();
    }

    private static GamebaseException check(boolean initialized, GamebaseTerms terms) {
        // Initialization is checked first, so an uninitialized call with a null module gets the
        // plain error without the "terms is null" text; both cases use code 1.
        if (!initialized) {
            return GamebaseError.newError(DOMAIN, 1);
        }
        if (terms == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "terms is null");
        }
        return null;
    }
}
