/*
 * Answers a page's request for the current user id by calling back into the page's JavaScript. The
 * function name comes from the URL query, and the id is JSON-quoted so it arrives as a string
 * literal. Like the other protocols, it is a Parcelable with no state.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

import org.json.JSONObject;

/**
 * gamebase://getuserid?callback=fn : runs the page's JS fn("userId") with the logged-in user id,
 * or "" when nobody is logged in.
 */
public class GetUserIdProtocol implements CustomSchemeProtocol {
    public static final String TAG = "GetUserIdProtocol";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // getQueryParameter returns the decoded value, or null when the key is absent.
        String callbackFunction = Uri.parse(url).getQueryParameter("callback");
        // An absent or empty name means no call is made, but the URL still counts as handled.
        if (TextUtils.isEmpty(callbackFunction)) {
            Logger.w(TAG, "UserId callback parameter is empty.");
            return true;
        }

        String userId = Gamebase.getUserID();
        // JSONObject.quote escapes quotes and backslashes, so the id cannot break out of the
        // literal. For example, callback=onId with id 123 becomes onId("123"), and with no user
        // the call is onId(""). The function name itself is inserted exactly as given.
        String javascript = callbackFunction + "(" + JSONObject.quote(userId == null ? "" : userId) + ")";
        Logger.d(TAG, "call " + javascript);
        // evaluateJavascript must run on the UI thread, and any value the script returns is
        // ignored.
        view.evaluateJavascript(javascript, null);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel source) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };
}
