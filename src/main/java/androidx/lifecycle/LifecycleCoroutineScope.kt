package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * [CoroutineScope] tied to this [Lifecycle].
 */
abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {

    internal abstract val lifecycle: Lifecycle

    /**
     * Launches a new coroutine without blocking the current thread and returns
     * a reference to the coroutine as a [Job].
     * The [block] is run through [Lifecycle.whenCreated].
     */
    fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job {
        // The coroutine starts at once in this scope, but the block only begins once the lifecycle
        // reaches at least CREATED.
        return launch {
            lifecycle.whenCreated(block)
        }
    }
}
