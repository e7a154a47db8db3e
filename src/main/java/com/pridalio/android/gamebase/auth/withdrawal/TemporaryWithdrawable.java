/*
 * Contract for starting and cancelling a temporary withdrawal. WithdrawalImpl implements it,
 * passing the started withdrawal's info or an error to the data callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;

public interface TemporaryWithdrawable {
    void requestTemporaryWithdrawal(String userId, String accessToken, GamebaseDataCallback<TemporaryWithdrawalInfo> callback);

    void cancelTemporaryWithdrawal(String userId, String accessToken, GamebaseCallback callback);
}
