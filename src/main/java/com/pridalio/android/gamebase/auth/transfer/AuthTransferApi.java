/*
 * Declares asynchronous operations on a transfer account. A signed-in user can query, issue or
 * renew it, and anyone can sign in with its id and password plus identity-provider data. Each
 * operation has its own callback interface instead of a return value.
 */
package com.pridalio.android.gamebase.auth.transfer;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface AuthTransferApi {

    void askTransferAccount(final String userId, final String accessToken, final AskCallback callback);

    void issueTransferAccount(String userId, String accessToken, final IssueCallback callback);

    /**
     * renewConfiguration selects the renewal mode and target and may carry a new id and password;
     * AuthTransferImpl rejects it locally when the password fails its pattern.
     */
    void renewTransferAccount(String userId, String accessToken, final TransferAccountRenewConfiguration renewConfiguration, final RenewCallback callback);

    /**
     * Needs no userId or accessToken, and success yields an AuthToken rather than
     * TransferAccountInfo.
     */
    void requestTransferAccountWithIdpLogin(final String accountId, final String accountPassword,
                                            final AuthProviderConfiguration providerConfiguration, final AuthProviderCredential providerCredential, final IdpLoginCallback callback);

    /**
     * AuthTransferImpl passes null as the first argument of every onFailure in these four
     * callbacks.
     */
    interface AskCallback {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    interface IssueCallback {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    interface RenewCallback {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    interface IdpLoginCallback {
        void onSuccess(AuthToken token);

        void onFailure(AuthToken token, GamebaseException exception);
    }

}
