/*
 * Exception type the SDK hands to callbacks, mostly built by GamebaseError from its code table.
 * Domain and code are fixed at construction, while extras may be added later from any thread.
 */
package com.pridalio.android.gamebase.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An error of the SDK: a domain (where it arose), a code, a message, an optional cause and
 * String extras.
 */
public class GamebaseException extends Exception {

    private final String domain;
    private final int code;
    /**
     * A ConcurrentHashMap, so putExtra and getExtra may run on different threads. It rejects null
     * keys and null values with a NullPointerException.
     */
    private final Map<String, String> extras = new ConcurrentHashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GamebaseException{domain='").append(domain)
                .append("', code=").append(code)
                .append(", message='").append(getMessage()).append('\'');
        // Extras and cause are printed only when present; for example, a bare error prints
        // GamebaseException{domain='d', code=3, message='Invalid parameter.'}.
        if (!extras.isEmpty()) {
            sb.append(", extras=").append(extras);
        }
        if (getCause() != null) {
            sb.append(", cause=").append(getCause());
        }
        return sb.append('}').toString();
    }
}
