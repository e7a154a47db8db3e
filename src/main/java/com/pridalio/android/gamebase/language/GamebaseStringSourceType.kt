/*
 * Names the four kinds of StringSource: file, asset, network and raw resource.
 */
package com.pridalio.android.gamebase.language

/** Where a StringSource reads from. */
enum class GamebaseStringSourceType {
    FILE,
    ASSET,
    NETWORK,
    RAW,
}
