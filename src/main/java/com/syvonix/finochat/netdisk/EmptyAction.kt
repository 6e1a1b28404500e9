/*
 * A no-argument callback that does nothing, for places where a callback is required.
 */
package com.syvonix.finochat.netdisk

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
