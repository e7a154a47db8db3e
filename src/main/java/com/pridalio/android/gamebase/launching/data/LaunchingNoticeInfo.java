/*
 * Read-only launching notice holding a page URL, a title, a message and a long timestamp.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A launching notice; timestamp tells whether it is newer than the last one shown.
 */
public class LaunchingNoticeInfo extends ValueObject {
    private String url;
    private String title;
    private String message;
    /**
     * 0 when missing, which compares as older than any notice with a positive timestamp.
     */
    private long timestamp;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
