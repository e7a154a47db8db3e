package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's push agreements: push at all, advertising pushes, and advertising pushes at night.
 */
public class PushConfiguration extends ValueObject {
    private boolean pushEnabled;
    private boolean adAgreement;
    private boolean adAgreementNight;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isAdAgreementNight() {
        return adAgreementNight;
    }
}
