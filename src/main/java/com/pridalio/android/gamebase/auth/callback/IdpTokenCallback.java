package com.pridalio.android.gamebase.auth.callback;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Receives the Gamebase token with the provider name and third IdP code.
 */
public interface IdpTokenCallback extends AuthCallback {
        void onAuthToken(final AuthToken authToken, final String providerName, final String thirdIdPCode);
    }
