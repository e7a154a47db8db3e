/*
 * A single logout operation that reports success or failure through its callback.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.GamebaseCallback;

public interface Logoutable {
    void logout(String userId, String accessToken, GamebaseCallback callback);
}
