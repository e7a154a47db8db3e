/*
 * Chains logoutProvider calls one IdP at a time: each callback starts the next one. At the end the
 * caller is called once with the first error seen.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException

/** Logs out of every IdP of [idpInfo] in turn (on withdrawal), then calls back once with the first error. */
fun AuthProviderManager.logoutFromAllProviders(activity: Activity?, idpInfo: Map<String, Any?>, callback: GamebaseCallback) =
    logoutEach(activity, idpInfo.keys.toList(), 0, null, callback)

/** Logs out of the IdPs of [idpInfo] except guest (on logout), then calls back once with the first error. */
fun AuthProviderManager.logoutFromIdp(activity: Activity?, idpInfo: Map<String, Any?>, callback: GamebaseCallback) =
    logoutEach(activity, idpInfo.keys.filter { it != "guest" }, 0, null, callback)

private fun AuthProviderManager.logoutEach(
    activity: Activity?, names: List<String>, index: Int, firstError: GamebaseException?, callback: GamebaseCallback
) {
    // An empty list reaches this point at once and reports null.
    if (index == names.size) {
        callback.onCallback(firstError)
        return
    }
    // firstError ?: error keeps the earliest failure; for example, errors at index 1 and 2 report
    // the one from index 1. Each step runs inside the previous callback, so a provider that never
    // calls back stops the chain.
    logoutProvider(activity, names[index]) { error -> logoutEach(activity, names, index + 1, firstError ?: error, callback) }
}
