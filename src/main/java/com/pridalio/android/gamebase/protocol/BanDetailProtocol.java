/*
 * Hands a ban notice's texts to a page in a WebView. When the page's custom-scheme URL arrives,
 * shouldHandleCustomScheme builds a JavaScript call to the function named in the URL's "callback"
 * parameter and passes the twelve stored strings in constructor order. The class is Parcelable:
 * writeToParcel and CREATOR must use the same Bundle keys and the same argument order, or fields
 * come back in the wrong slots.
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

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

import org.json.JSONObject;

public class BanDetailProtocol implements CustomSchemeProtocol {
    public static final String TAG = "BanDetailProtocol";

    /**
     * These scheme and action names are for callers to match against; shouldHandleCustomScheme
     * itself runs for any URL it is given.
     */
    public static final String SCHEME = "gamebase";

    public static final String ACTION_GET_BAN_INFO = "getBanInfo";

    /**
     * Any of these may be null. JSONObject.quote turns null into an empty string literal, so the
     * page still receives twelve arguments.
     */
    private final String title;
    private final String description;
    private final String userIdLabel;
    private final String userId;
    private final String reasonLabel;
    private final String reason;
    private final String dateLabel;
    private final String date;
    private final String detail;
    private final String csUrlReplaceText;
    private final String csUrl;
    private final String csEmail;

    /**
     * Parameter order is the order of the JavaScript arguments and of the createFromParcel call,
     * so all three must change together.
     */
    public BanDetailProtocol(final String title,
                             final String description,
                             final String userIDLabel,
                             final String userID,
                             final String reasonLabel,
                             final String reason,
                             final String dateLabel,
                             final String date,
                             final String detail,
                             final String csUrlReplaceText,
                             final String csUrl,
                             final String csEmail) {
        this.title = title;
        this.description = description;
        this.userIdLabel = userIDLabel;
        this.userId = userID;
        this.reasonLabel = reasonLabel;
        this.reason = reason;
        this.dateLabel = dateLabel;
        this.date = date;
        this.detail = detail;
        this.csUrlReplaceText = csUrlReplaceText;
        this.csUrl = csUrl;
        this.csEmail = csEmail;
    }

    private static void logJavascriptResult(String javascript, String result) {
        Logger.d(TAG, "evaluateJavascript(" + javascript + ", " + result + ")");
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {

        // Both paths return true, so the caller sees the URL as handled whether or not a callback
        // was invoked.
        final Uri uri = Uri.parse(url);
        String callbackFunction = uri.getQueryParameter("callback");
        final boolean isCallbackEmpty = TextUtils.isEmpty(callbackFunction);
        if (isCallbackEmpty) {
            Logger.w(TAG, "BanInfo callback parameter is empty.");
            return true;
        }

        // Pass the ban details to the page's callback function, each as a JavaScript string literal.
        StringBuilder javascript = new StringBuilder();
        // quote escapes quotes and backslashes. A title of He said "hi" becomes "He said \"hi\"",
        // giving a call like javascript:showBan("...", "...", ...).
        javascript.append("javascript:")
                .append(callbackFunction)
                .append("(")
                .append(JSONObject.quote(title))
                .append(", ")
                .append(JSONObject.quote(description))
                .append(", ")
                .append(JSONObject.quote(userIdLabel))
                .append(", ")
                .append(JSONObject.quote(userId))
                .append(", ")
                .append(JSONObject.quote(reasonLabel))
                .append(", ")
                .append(JSONObject.quote(reason))
                .append(", ")
                .append(JSONObject.quote(dateLabel))
                .append(", ")
                .append(JSONObject.quote(date))
                .append(", ")
                .append(JSONObject.quote(detail))
                .append(", ")
                .append(JSONObject.quote(csUrlReplaceText))
                .append(", ")
                .append(JSONObject.quote(csUrl))
                .append(", ")
                .append(JSONObject.quote(csEmail))
                .append(")");

        Logger.d(TAG, "call " + javascript);

        // From API 19, evaluateJavascript runs the script and passes its return value to the
        // lambda later. Older versions load it as a javascript: URL, where no result comes back.
        // The same "javascript:" prefixed string goes to both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(javascript.toString(), result -> {
                logJavascriptResult(javascript.toString(), result);
            });
        } else {
            view.loadUrl(javascript.toString());
        }

        return true;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Storing the fields in a Bundle makes reading match them by key rather than by position.
        // A key missing on read comes back as null.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("user_id_label", userIdLabel);
        bundle.putString("user_id", userId);
        bundle.putString("reason_label", reasonLabel);
        bundle.putString("reason", reason);
        bundle.putString("date_label", dateLabel);
        bundle.putString("date", date);
        bundle.putString("detail", detail);
        bundle.putString("cs_url_replace_text", csUrlReplaceText);
        bundle.putString("cs_url", csUrl);
        bundle.putString("cs_email", csEmail);
        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {

        @Override
        public BanDetailProtocol createFromParcel(Parcel source) {
            // The class's own loader is given so the Bundle can be unpacked in the receiving
            // process.
            Bundle bundle = source.readBundle(BanDetailProtocol.class.getClassLoader());
            return new BanDetailProtocol(bundle.getString("title"),
                    bundle.getString("description"),
                    bundle.getString("user_id_label"),
                    bundle.getString("user_id"),
                    bundle.getString("reason_label"),
                    bundle.getString("reason"),
                    bundle.getString("date_label"),
                    bundle.getString("date"),
                    bundle.getString("detail"),
                    bundle.getString("cs_url_replace_text"),
                    bundle.getString("cs_url"),
                    bundle.getString("cs_email")
            );
        }

        @Override
        public BanDetailProtocol[] newArray(int size) {
            // Needed by the Parcelable machinery to create arrays of this type.
            return new BanDetailProtocol[size];
        }
    };
}
