/*
 * Binds the activity_member_webview_login layout to a typed object holding its root LinearLayout
 * and seven looked-up child views. inflate builds the tree without attaching it, optionally adds
 * it to the parent, then calls bind; bind looks up each child by id in a fixed order and stops at
 * the first one not found, throwing with that id's resource name. The root serves as both rootView
 * and bodyLayout.
 */
package com.pridalio.android.gamebase.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridalio.android.gamebase.R;

public final class ActivityMemberWebviewLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout closeButton;

  @NonNull
  public final ImageView closeButtonImage;

  @NonNull
  public final RelativeLayout dummyBackButtonSpace;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final RelativeLayout navigationBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final WebView webview;

  @NonNull
  public final FrameLayout webviewParent;

  private ActivityMemberWebviewLoginBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout closeButton, @NonNull ImageView closeButtonImage,
      @NonNull RelativeLayout dummyBackButtonSpace, @NonNull LinearLayout bodyLayout,
      @NonNull RelativeLayout navigationBar, @NonNull TextView titleView, @NonNull WebView webview,
      @NonNull FrameLayout webviewParent) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.closeButtonImage = closeButtonImage;
    this.dummyBackButtonSpace = dummyBackButtonSpace;
    this.bodyLayout = bodyLayout;
    this.navigationBar = navigationBar;
    this.titleView = titleView;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemberWebviewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemberWebviewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here so the inflater returns the new root rather than the
    // parent; with attachToParent true the parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_member_webview_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberWebviewLoginBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block to the code after it, which reports the
    // id set just before; a full run returns from inside, so the trailing throw is reached only on
    // a missing view. Example: if title_view is absent, the first four lookups succeed, id is
    // R.id.title_view, and the message names that resource.
    missingId: {
      id = R.id.close_button;
      RelativeLayout closeButton = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.close_button_image;
      ImageView closeButtonImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButtonImage == null) {
        break missingId;
      }

      id = R.id.dummy_back_button_space;
      RelativeLayout dummyBackButtonSpace = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (dummyBackButtonSpace == null) {
        break missingId;
      }

      // bodyLayout is not looked up; the root itself is cast, so it cannot be missing and id is
      // not changed for it.
      LinearLayout bodyLayout = (LinearLayout) rootView;

      id = R.id.navigation_bar;
      RelativeLayout navigationBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_parent;
      FrameLayout webviewParent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (webviewParent == null) {
        break missingId;
      }

      // The root is cast to LinearLayout again for rootView, so rootView and bodyLayout refer to
      // the same object.
      return new ActivityMemberWebviewLoginBinding((LinearLayout) rootView, closeButton,
          closeButtonImage, dummyBackButtonSpace, bodyLayout, navigationBar, titleView, webview,
          webviewParent);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
