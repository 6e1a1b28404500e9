/*
 * Maps a Worker to its permission role list, letting a stream feed those roles into a consumer
 * such as NetdiskPermissionChecker.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.PermissionRole
import com.syvonix.finocustomerservice.model.Worker
import io.reactivex.functions.Function

internal object PermissionRoleExtractor : Function<Worker, List<PermissionRole>> {

    override fun apply(t: Worker): List<PermissionRole> {
        return t.permissionRoles
    }

}
