/*
 * Contract for asking the server to log in, either with an existing access token or with
 * identity-provider credentials, each answered through its own callback interface.
 */
package com.pridalio.android.gamebase.auth.login;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.Map;

public interface AuthLoginApi {
    interface IdpLoginCallback {
        void onSuccess(final AuthToken authToken);
        /**
         * In TokenLoginClient the token is null whenever the response body could not be parsed.
         */
        void onFailure(final AuthToken authToken, final GamebaseException exception);
    }
    /**
     * Unlike the IdP callback, failures here also carry two flags that tell the caller what local
     * login state to drop.
     */
    interface TokenLoginCallback {
        void onSuccess(final AuthToken authToken);
        /**
         * shouldClearAuthToken and shouldResetLoggedInProviderToNull are flags supplied by the
         * client for the caller to act on.
         */
        void onFailure(final AuthToken authToken, final GamebaseException exception, final boolean shouldClearAuthToken, final boolean shouldResetLoggedInProviderToNull);
    }

    /**
     * TokenLoginClient requires providerName and payloadAccessToken and passes the header token,
     * sub code and extra parameters into the request unchanged.
     */
    void requestTokenLogin(final String providerName, final String headerAccessToken, final String payloadAccessToken, final String subCode, final Map<String, Object> authExtraParams, final TokenLoginCallback callback);

    /**
     * TokenLoginClient requires both the configuration and the credential to be non-null.
     */
    void requestIdpLogin(final AuthProviderConfiguration authProviderConfiguration, final AuthProviderCredential authProviderCredential, final IdpLoginCallback callback);
}
