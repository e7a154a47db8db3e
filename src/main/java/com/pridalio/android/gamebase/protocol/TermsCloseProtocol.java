/*
 * Closes the terms web view the way dismiss does, and records in a static flag that the page
 * itself asked to close. The terms code reads and resets the flag through takeClosedByPage. A true
 * flag stays set until it is taken, so it carries over to the next close if no one reads it.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.CustomSchemeProtocol;

/**
 * gamebase://termsclose : the terms page's own "agreed, close me". It closes the web view as
 * dismiss does and marks that close, so the terms module can tell it from the close button or
 * the back key.
 */
public class TermsCloseProtocol implements CustomSchemeProtocol {

    /**
     * Volatile because the handler that sets it and the code that reads it may run on different
     * threads; one flag serves all instances.
     */
    private static volatile boolean closedByPage;

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // Set before closing, so the flag is already true when anything reacts to the close.
        closedByPage = true;
        DismissProtocol.close(activity);
        return true;
    }

    /**
     * True when a web view was closed through this scheme since the last call; clears the mark.
     */
    public static boolean takeClosedByPage() {
        boolean closed = closedByPage;
        // Reset on every read, so two reads after one close give true and then false.
        closedByPage = false;
        return closed;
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
