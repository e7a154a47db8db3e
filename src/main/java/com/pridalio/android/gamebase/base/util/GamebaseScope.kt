package com.pridalio.android.gamebase.base.util

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The SDK's process-wide coroutine scope. A failing block is logged under its name and neither
 * crashes the app nor cancels the other blocks.
 */
object GamebaseScope {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun launch(
        name: String,
        context: CoroutineContext = Dispatchers.Default,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        val handler = CoroutineExceptionHandler { _, throwable ->
            Logger.w("GamebaseScope", "Coroutine '$name' failed: $throwable")
        }
        return scope.launch(context + CoroutineName(name) + handler, block = block)
    }
}
