/*
 * Adds a space file to favorites through the netdisk service. The request's owner is the public
 * owner for Public spaces and the file's own owner for every other space type.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.repository.netdisk.NetdiskService

class FavoriteFileAction(private val activity: Activity, private val file: SpaceFile, private val spaceType: SpaceType, private val publicOwner: String?, private val extra: String?) : (() -> Unit) {
    override fun invoke() {
        NetdiskService.INSTANCE.favorite(activity, FileReq(file.type, file.content!!, file.netdiskID, if (spaceType == SpaceType.Public) {
            publicOwner
        } else {
            file.owner
        }, extra))
    }
}
