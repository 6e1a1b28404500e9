/*
 * Holds one file's upload: fixed source details plus status, progress, netdiskID and rspCode,
 * which are var so they can be changed in place.
 */
package com.syvonix.finochat.model.space

data class UploadFile(
    val id: String,
    val name: String,
    val url: String,
    val mimeType: String,
    val isOriginalEnable: Boolean,
    var status: Int = STATUS_NONE,
    var progress: Int = 0,
    var netdiskID: String? = null,
    var rspCode: Int? = null
) {

    companion object {

        /**
         * Codes for status; a new instance starts at STATUS_NONE.
         */
        const val STATUS_NONE = 0
        const val STATUS_LOADING = 1
        const val STATUS_PAUSE = 2
        const val STATUS_CANCEL = 3
        const val STATUS_ERROR = 4
        const val STATUS_COMPLETE = 5

    }

}
