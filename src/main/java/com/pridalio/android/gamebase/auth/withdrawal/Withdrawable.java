/*
 * Contract for permanent withdrawal, implemented by WithdrawalImpl.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.GamebaseCallback;

public interface Withdrawable {
    void withdraw(String userId, String accessToken, GamebaseCallback callback);
}
