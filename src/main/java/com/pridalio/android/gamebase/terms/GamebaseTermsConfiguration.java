/*
 * Holds the one choice for showTermsView, fixed at construction: when forceShow is true, the view
 * opens even if no agreement is needed.
 */
package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How the terms view is shown: forceShow shows it even when the user has agreed already.
 */
public class GamebaseTermsConfiguration extends ValueObject {
    private final boolean forceShow;

    public GamebaseTermsConfiguration(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }
}
