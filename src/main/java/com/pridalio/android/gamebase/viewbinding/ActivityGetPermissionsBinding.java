/*
 * Binds the activity_get_permissions layout, whose root is a RelativeLayout, to a typed object;
 * inflate builds the view tree and hands it to bind, which casts the root and stores it twice, as
 * rootView and rootLayout.
 */
package com.pridalio.android.gamebase.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pridalio.android.gamebase.R;

public final class ActivityGetPermissionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rootLayout;

  private ActivityGetPermissionsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so a non-null parent only supplies layout params;
    // attaching happens below when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_get_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGetPermissionsBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException named after the argument, since @NonNull is
    // only an annotation and does not stop a null at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view itself is the layout.
    RelativeLayout rootLayout = (RelativeLayout) rootView;

    return new ActivityGetPermissionsBinding((RelativeLayout) rootView, rootLayout);
  }
}
