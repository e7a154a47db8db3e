/*
 * Handles the open-browser scheme. It reads the link query value and passes it, together with the
 * hosting activity, to Gamebase.WebView.openWebBrowser, and the web view stays open. Like the
 * other protocols, it is a Parcelable with no state whose creator makes a new instance.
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

/**
 * gamebase://openbrowser?link=<encoded url> : opens the link in the external browser; the web
 * view stays open.
 */
public class OpenBrowserProtocol implements CustomSchemeProtocol {
    public static final String TAG = "OpenBrowserProtocol";
    /** The query parameter holding the URL to open, decoded once. */
    public static final String KEY_LINK = "link";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // Uri decodes the value exactly once, so link=a%3Fb gives a?b, while a link that was
        // encoded twice arrives still encoded once.
        String link = Uri.parse(url).getQueryParameter(KEY_LINK);
        // A missing or empty link is logged, and the URL is still reported as handled.
        if (TextUtils.isEmpty(link)) {
            Logger.w(TAG, "'link' parameter is empty.");
            return true;
        }
        // The link is passed on unchecked; whether it opens depends entirely on openWebBrowser.
        Gamebase.WebView.openWebBrowser(activity, link);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<OpenBrowserProtocol> CREATOR = new Parcelable.Creator<OpenBrowserProtocol>() {
        @Override
        public OpenBrowserProtocol createFromParcel(Parcel source) {
            return new OpenBrowserProtocol();
        }

        @Override
        public OpenBrowserProtocol[] newArray(int size) {
            return new OpenBrowserProtocol[size];
        }
    };
}
