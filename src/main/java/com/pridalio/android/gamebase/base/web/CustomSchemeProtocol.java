package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles one custom scheme URL opened inside a web view. Returns true when the URL is consumed.
 * Parcelable, because the protocols travel in the web view intent's extras.
 */
public interface CustomSchemeProtocol extends Parcelable {
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String url);
}
