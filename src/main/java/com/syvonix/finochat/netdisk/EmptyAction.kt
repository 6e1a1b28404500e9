package com.syvonix.finochat.netdisk

/**
 * No-op callback for slots that need a function value.
 */
private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
