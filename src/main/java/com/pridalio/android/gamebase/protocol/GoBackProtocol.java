/*
 * Handles the go-back scheme. If the web view has history it steps back one page; otherwise it
 * closes the view through DismissProtocol.close, which sets RESULT_OK on a WebViewActivity. The
 * class is a Parcelable with no state.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

/**
 * gamebase://goback : goes back in the page history; with no history it closes the web view as
 * dismiss does.
 */
public class GoBackProtocol implements CustomSchemeProtocol {

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // canGoBack checks the view's back-forward list, so a request made from the first page
        // loaded closes the view instead.
        if (view.canGoBack()) {
            view.goBack();
        } else {
            DismissProtocol.close(activity);
        }
        // Both branches report the URL as handled.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GoBackProtocol> CREATOR = new Parcelable.Creator<GoBackProtocol>() {
        @Override
        public GoBackProtocol createFromParcel(Parcel source) {
            return new GoBackProtocol();
        }

        @Override
        public GoBackProtocol[] newArray(int size) {
            return new GoBackProtocol[size];
        }
    };
}
