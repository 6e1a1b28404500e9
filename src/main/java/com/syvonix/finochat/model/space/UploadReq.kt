/*
 * Groups an upload request's fields, all as strings, fileSize included.
 */
package com.syvonix.finochat.model.space

data class UploadReq(
    val group: String,
    val type: String,
    val netdiskType: String,
    val content: String,
    val fileName: String,
    val fileSize: String
)
