package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

/**
 * gamebase://termsclose : closes the web view showing the terms, as dismiss does.
 */
public class TermsCloseProtocol implements CustomSchemeProtocol {

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        DismissProtocol.close(activity);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TermsCloseProtocol> CREATOR = new Parcelable.Creator<TermsCloseProtocol>() {
        @Override
        public TermsCloseProtocol createFromParcel(Parcel source) {
            return new TermsCloseProtocol();
        }

        @Override
        public TermsCloseProtocol[] newArray(int size) {
            return new TermsCloseProtocol[size];
        }
    };
}
