/*
 * Switches the given file adapter into edit mode when invoked.
 */
package com.syvonix.finochat.netdisk

import com.syvonix.finochat.netdisk.adapter.SpaceFileAdapter

internal class TrueCallbackAction(private val adapter: SpaceFileAdapter) : (() -> Unit) {
    override fun invoke() {
        adapter.setEditMode(true)
    }
}
