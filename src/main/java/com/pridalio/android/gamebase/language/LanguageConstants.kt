/*
 * Holds shared constants: a 3000 timeout value and the UTF-8 charset.
 */
package com.pridalio.android.gamebase.language

import java.nio.charset.Charset

object LanguageConstants {
    const val TIMEOUT_MILLIS = 3000L
    @JvmStatic
    val CHARSET = Charset.forName("UTF-8")
}
