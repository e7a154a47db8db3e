/*
 * Result that GamebaseTerms makes from a terms query: the server's sequence, version and country
 * type, and whether they differ from the last agreed terms.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The current terms on the server and whether the user still has to agree to them.
 */
public class GamebaseQueryTermsResult extends ValueObject {
    private final boolean isNeedToAgree;
    /**
     * Holds -1 when the server reply had no sequence.
     */
    private final int termsSeq;
    /**
     * Null when the reply had no version; such a result always needs agreement.
     */
    private final String termsVersion;
    private final String termsCountryType;

    public GamebaseQueryTermsResult(boolean isNeedToAgree, int termsSeq, String termsVersion, String termsCountryType) {
        this.isNeedToAgree = isNeedToAgree;
        this.termsSeq = termsSeq;
        this.termsVersion = termsVersion;
        this.termsCountryType = termsCountryType;
    }

    public boolean isNeedToAgree() {
        return isNeedToAgree;
    }

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public String getTermsCountryType() {
        return termsCountryType;
    }
}
