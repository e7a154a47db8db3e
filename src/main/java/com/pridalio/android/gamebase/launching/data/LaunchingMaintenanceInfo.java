/*
 * Read-only maintenance details: the page URL, the page type, a message, and the maintenance
 * window given twice, once as server text with a timezone and once as local long values.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Maintenance information shown by the maintenance page.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String pageTypeCode;
    private String message;
    /**
     * The dates are kept as the server's own text, and timezone says how to read them.
     */
    private String beginDate;
    private String endDate;
    private String timezone;
    /**
     * Long counterparts of the text dates; each is 0 when the reply has none.
     */
    private long localBeginDate;
    private long localEndDate;
    private boolean hideDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getLocalBeginDate() {
        return localBeginDate;
    }

    public long getLocalEndDate() {
        return localEndDate;
    }

    public boolean isHideDate() {
        return hideDate;
    }
}
