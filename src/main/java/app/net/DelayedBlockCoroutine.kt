/*
 * Launches a coroutine in the scope that waits delayInMills milliseconds, then passes value to
 * block.
 */
package app.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun <T> CoroutineScope.runDelayedBlock(delayInMills: Long, value: T, block: (T) -> Unit): Job =
    launch {
        delay(delayInMills)
        block(value)
    }
