/*
 * Handles the dismiss custom scheme by closing the web view it came from, and always reports the
 * URL as handled. GoBackProtocol and TermsCloseProtocol share the static close helper, so every
 * close path behaves the same. The class is a Parcelable with no state: writeToParcel writes
 * nothing, and the creator simply makes a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * gamebase://dismiss : closes the current web view normally (RESULT_OK).
 */
public class DismissProtocol implements CustomSchemeProtocol {

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // The URL is never read, so any query on it is ignored.
        close(activity);
        return true;
    }

    /**
     * A fullscreen web view finishes itself; for a popup, activity is its host and the manager
     * closes the popup.
     */
    static void close(Activity activity) {
        if (activity instanceof WebViewActivity) {
            // RESULT_OK lets the activity that started the web view tell this close apart from a
            // cancel.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Gamebase.WebView.closeWebView(activity);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {
        @Override
        public DismissProtocol createFromParcel(Parcel source) {
            return new DismissProtocol();
        }

        @Override
        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };
}
