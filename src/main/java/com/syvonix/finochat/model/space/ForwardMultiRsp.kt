package com.syvonix.finochat.model.space

/** The rooms a forward reached, each with the resource URL the copy got there (same order). */
data class ForwardMultiRsp(
    val successRoom: List<String?>,
    val successRes: List<String>,
    val failedUsers: List<String>? = null,
    val failedRooms: List<String>? = null
)
