// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (sign-in SDK, not in the build).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
