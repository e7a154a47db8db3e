/*
 * Declares asynchronous operations that link an identity provider to an existing user or unlink
 * one. Each operation reports through a callback rather than a return value; AuthMappingImpl sends
 * them over the web socket.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface AuthMappingApi {

    void requestAddMapping(final String userId, final String accessToken,
            final AuthProviderConfiguration providerConfiguration,
            final AuthProviderCredential providerCredential,
            final AddMappingCallback callback);

    /**
     * Forced variant: it carries forcingMappingKey, and AuthMappingImpl accepts a null
     * configuration and credential for it.
     */
    void requestAddMappingForcibly(final String userId, final String accessToken,
            final String forcingMappingKey,
            final AuthProviderConfiguration providerConfiguration,
            final AuthProviderCredential providerCredential,
            final AddMappingCallback callback);

    /**
     * Takes the key, the provider code and the mapped user's token from the ticket instead of from
     * separate arguments.
     */
    void requestAddMappingWithTicket(final String userId, final String accessToken,
            final ForcingMappingTicket forcingMappingTicket,
            final AddMappingCallback callback);

    void requestRemoveMapping(final String providerName, final String userId, final String accessToken, final RemoveMappingCallback callback);

    /**
     * onFailure can carry a token parsed from the server reply, or null when none could be read.
     */
    interface AddMappingCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception);
    }

    interface RemoveMappingCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception);
    }

}
