/*
 * Gives UI-bound work one entry point; the calling thread's looper decides between running inline
 * and a queued main-looper post.
 */
package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper

/** Runs the block now when on the main thread, else posts it to the main thread. */
fun runOnMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}
