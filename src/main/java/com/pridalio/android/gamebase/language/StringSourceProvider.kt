/*
 * Maps a GamebaseStringSourceType to the StringSource that reads strings from a file, an asset,
 * the network or raw data. Every call builds a fresh source, except RAW, which hands back the same
 * RawStringSource value each time.
 */
package com.pridalio.android.gamebase.language

class StringSourceProvider {
    companion object {
        fun createSource(gamebaseStringSourceType: GamebaseStringSourceType): StringSource {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> FileStringSource()
                GamebaseStringSourceType.ASSET -> AssetStringSource()
                GamebaseStringSourceType.NETWORK -> NetworkStringSource()
                GamebaseStringSourceType.RAW -> RawStringSource
            }
        }

        /**
         * Only the pair's type picks the source; its String half is never read, so the result
         * matches createSource(pair.first).
         */
        fun createSourceFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): StringSource {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> FileStringSource()
                GamebaseStringSourceType.ASSET -> AssetStringSource()
                GamebaseStringSourceType.NETWORK -> NetworkStringSource()
                GamebaseStringSourceType.RAW -> RawStringSource
            }
        }
    }
}
