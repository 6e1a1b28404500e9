/*
 * Data record of a room's custom type, optional order, retail and staff ids, and closed flag;
 * @Keep stops shrinkers from removing or renaming it.
 */
package com.syvonix.finochat.repository.matrix

import androidx.annotation.Keep

@Keep
data class CustRoomProperty(
        val type: String,
        val orderId: String?,
        val retailId: String?,
        val staffId: String?,
        val isClosed: Boolean? = null
) {
    companion object {
        const val TYPE_CUSTOM = "custom"
        const val TYPE_DISPATCH = "dispatch"
    }
}
