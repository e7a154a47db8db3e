package com.pridalio.android.gamebase.common

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import java.util.concurrent.Executors

/** Runs side tasks (e.g. reports) on one background thread; a failing task is only logged. */
object ContextTaskRunner {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ContextTaskRunner").apply { isDaemon = true }
    }

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun run(context: Context?, task: () -> Unit) {
        executor.execute {
            try {
                task()
            } catch (e: Exception) {
                Logger.w("ContextTaskRunner", "Task failed: $e")
            }
        }
    }
}
