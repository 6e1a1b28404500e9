package com.syvonix.finochat.model.space

/** Forwards one file to the rooms in list (and users in userIdList); url is its net-disk ID or media URL. */
data class ForwardMultiReq(
    val creatorId: String,
    val msgType: String?,
    val content: String,
    val url: String?,
    val fromUserId: String,
    val fromRoomId: String?,
    val toCloudFileDetail: String?,
    val isPublic: Boolean,
    val isReportDisk: Boolean,
    val list: ArrayList<String>,
    val userIdList: ArrayList<String>,
    val securityWall: SecurityWall?
) {
    val srcNetdiskID get() = url
    val srcRoom get() = fromRoomId
}
