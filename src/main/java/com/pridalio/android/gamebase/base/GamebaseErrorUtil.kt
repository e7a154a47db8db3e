/*
 * @JvmStatic lets Java call these checks as static methods. The top-level isError gives Kotlin
 * callers the same check without the object prefix.
 */
package com.pridalio.android.gamebase.base

/** A call failed when it gave an exception, whatever its code. */
object GamebaseErrorUtil {
    @JvmStatic
    fun isError(exception: GamebaseException?): Boolean = exception != null

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = exception == null
}

fun isError(exception: GamebaseException?): Boolean = GamebaseErrorUtil.isError(exception)
