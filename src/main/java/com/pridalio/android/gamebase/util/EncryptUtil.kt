package com.pridalio.android.gamebase.util

/**
 * Stand-in for the decoder of bundled hidden data: the project decodes no hidden data, so this
 * always fails and the caller goes on without it.
 */
fun decrypt(encrypted: String?, key: String): String =
    throw UnsupportedOperationException("Bundled hidden data is not decoded.")
