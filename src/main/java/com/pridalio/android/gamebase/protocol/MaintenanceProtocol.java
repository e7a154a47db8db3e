/*
 * Supplies maintenance details to a page in a WebView through the JavaScript function named in the
 * URL's "callback" parameter. The begin and end times come from the local epoch timestamps,
 * formatted in the app's display language. The begin and end strings, timeZone and pageTypeCode
 * are only carried through the parcel. writeToParcel and CREATOR share Bundle keys and constructor
 * order and must stay in step.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceProtocol implements CustomSchemeProtocol {
    public static final String TAG = "MaintenanceProtocol";

    public static final String SCHEME = "gamebase";
    public static final String ACTION_GET_MAINTENANCE_INFO = "getMaintenanceInfo";

    private final String message;
    private final String detailMessage;
    private final String beginDate;
    private final String endDate;
    private final String timeZone;
    /**
     * Milliseconds since the epoch, as taken by java.util.Date below.
     */
    private final long localBeginDate;
    private final long localEndDate;
    private final String pageTypeCode;
    private final boolean hideDate;

    public MaintenanceProtocol(final String message,
                               final String detailMessage,
                               final String beginDate,
                               final String endDate,
                               final String timeZone,
                               final long localBeginDate,
                               final long localEndDate,
                               final String pageTypeCode,
                               final boolean hideDate) {

        this.message = message;
        this.detailMessage = detailMessage;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
        this.hideDate = hideDate;
    }

    private static void logError(String result) {
        Logger.e(TAG, result);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String customScheme) {
        final Uri uri = Uri.parse(customScheme);
        String callbackFunction = uri.getQueryParameter("callback");

        // The device default is kept unless GamebaseSystemInfo returns a non-empty language code.
        // For example, "ko" switches formatting to Korean month and day names. Any exception there
        // also leaves the default in place.
        Locale currentLocale = Locale.getDefault();

        try {
            String languageCode = GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
            if (!StringUtil.isEmpty(languageCode)) {
                currentLocale = new Locale(languageCode);
            }
        } catch (Exception ignored) {
            // keep the default locale
        }

        // Formatting is done before the callback check, so it happens even when the call is then
        // skipped.
        Date startDate = new Date(localBeginDate);
        Date finishDate = new Date(localEndDate);

        // MEDIUM gives the date and LONG gives the time with a zone name. Both use the JVM's
        // default time zone, not the timeZone field, so localBeginDate 0 prints as the epoch
        // instant in whatever zone the device uses.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, currentLocale);

        String startDateString = dateFormat.format(startDate);
        String startTimeString = timeFormat.format(startDate);
        String finishDateString = dateFormat.format(finishDate);
        String finishTimeString = timeFormat.format(finishDate);

        final boolean isCallbackEmpty = TextUtils.isEmpty(callbackFunction);
        if (isCallbackEmpty) {
            Logger.w(TAG, "Maintenance callback parameter is empty.");
            return true;
        }

        // Pass the maintenance details to the page's callback function, as JavaScript string literals.
        StringBuilder javascript = new StringBuilder();
        // The argument order is message, start date, start time, finish date, finish time, detail,
        // an empty string literal, and then hideDate as a bare true or false. A call ends like
        // ..., "", true).
        javascript.append("javascript:")
                .append(callbackFunction)
                .append("(")
                .append(JSONObject.quote(message))
                .append(", ")
                .append(JSONObject.quote(startDateString))
                .append(", ")
                .append(JSONObject.quote(startTimeString))
                .append(", ")
                .append(JSONObject.quote(finishDateString))
                .append(", ")
                .append(JSONObject.quote(finishTimeString))
                .append(", ")
                .append(JSONObject.quote(detailMessage))
                .append(", \"")
                .append("")
                .append("\", ")
                .append(hideDate)
                .append(")");

        Logger.d(TAG, "call " + javascript);

        // From API 19 the script's return value goes to logError, which logs it at error level.
        // Older versions load the javascript: URL and get no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(javascript.toString(), (result) -> {
                logError(result);
            });
        } else {
            view.loadUrl(javascript.toString());
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getLong and getBoolean on read give 0 and false for missing keys, so the key names here
        // and in createFromParcel must match exactly.
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("detail_message", detailMessage);
        bundle.putString("begin_date", beginDate);
        bundle.putString("end_date", endDate);
        bundle.putString("time_zone", timeZone);
        bundle.putLong("local_begin_date", localBeginDate);
        bundle.putLong("local_end_date", localEndDate);
        bundle.putString("page_type_code", pageTypeCode);
        bundle.putBoolean("hide_date", hideDate);

        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            // The class's own loader is given so the Bundle can be unpacked in the receiving
            // process.
            Bundle bundle = source.readBundle(MaintenanceProtocol.class.getClassLoader());
            return new MaintenanceProtocol(bundle.getString("message"),
                    bundle.getString("detail_message"),
                    bundle.getString("begin_date"),
                    bundle.getString("end_date"),
                    bundle.getString("time_zone"),
                    bundle.getLong("local_begin_date"),
                    bundle.getLong("local_end_date"),
                    bundle.getString("page_type_code"),
                    bundle.getBoolean("hide_date")
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            // Needed by the Parcelable machinery to create arrays of this type.
            return new MaintenanceProtocol[size];
        }
    };
}
