/*
 * Decodes form-style URL values, where + also becomes a space; for example, a%20b+c gives "a b c".
 */
package com.pridalio.android.gamebase.protocol

import java.net.URLDecoder

object UrlValueDecoder {
    /** The UTF-8 decoded value, or the raw value when it cannot be decoded (e.g. a bad '%'). */
    fun decode(value: String): String = try {
        URLDecoder.decode(value, "UTF-8")
    } catch (e: Exception) {
        value
    }
}
