package com.pridalio.android.gamebase.auth.listener;

import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;

/**
 * The name the modules use for IdpTokenCallback: told of every login and logout through
 * onAuthToken(token, providerName, thirdIdPCode).
 */
public interface LoginEventListener extends IdpTokenCallback {
}
