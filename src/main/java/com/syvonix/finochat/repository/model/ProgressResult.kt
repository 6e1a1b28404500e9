/*
 * Pairs a progress count with an optional payload; a non-null payload means complete, which
 * decides whether handleResult runs its block.
 */
package com.syvonix.finochat.repository.model

data class ProgressResult<T>(val progress: Int = 0, val data: T? = null) {
    val isComplete: Boolean get() = data != null

    inline fun handleResult(block: (T) -> Unit) {
        if (isComplete) {
            block(data!!)
        }
    }

    inline fun showProgress(block: (Boolean, Int) -> Unit) {
        block(!isComplete, progress)
    }
}
