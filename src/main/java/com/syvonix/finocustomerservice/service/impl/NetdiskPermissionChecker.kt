package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.PermissionRole
import io.reactivex.functions.Consumer

internal class NetdiskPermissionChecker(private val callback: (Boolean) -> Unit) : Consumer<List<PermissionRole>> {
    /**
     * An empty role list yields false. For example, permissions [0, 2] give true and [0, 0] give
     * false.
     */
    override fun accept(list: List<PermissionRole>) {
        // Sharing is enabled when any role grants a positive netdisk permission.
        val enable = list.map { it.shareNetdiskPermission }.any { it > 0 }
        callback.invoke(enable)
    }

}
