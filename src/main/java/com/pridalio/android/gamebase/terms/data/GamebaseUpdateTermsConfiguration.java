/*
 * The user's answers that GamebaseTerms.updateTerms sends. It passes the sequence and version as
 * separate parameters and the whole object's JSON text as the contents, and it saves that text
 * once the server accepts it.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The user's answers to the terms: which terms (sequence, version) and, per optional content,
 * agreed or not.
 */
public class GamebaseUpdateTermsConfiguration extends ValueObject {
    private final int termsSeq;
    private final String termsVersion;
    /**
     * The list passed in is kept as it is, not copied.
     */
    private final List<Content> contents;

    public GamebaseUpdateTermsConfiguration(int termsSeq, String termsVersion, List<Content> contents) {
        this.termsSeq = termsSeq;
        this.termsVersion = termsVersion;
        this.contents = contents;
    }

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public List<Content> getContents() {
        return contents;
    }

    public static class Content extends ValueObject {
        /**
         * Identifies one content of the terms; agreed tells whether the user accepted it.
         */
        private final int termsContentSeq;
        private final boolean agreed;

        public Content(int termsContentSeq, boolean agreed) {
            this.termsContentSeq = termsContentSeq;
            this.agreed = agreed;
        }

        public int getTermsContentSeq() {
            return termsContentSeq;
        }

        public boolean isAgreed() {
            return agreed;
        }
    }
}
