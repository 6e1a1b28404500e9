/*
 * Holds one staff audit record: name, account and staff id, personal details, a numeric status
 * with reason, and creation and update metadata.
 */
package com.syvonix.finocustomerservice.model

data class StaffAuditInfo(
    val id: String,
    val name: String,
    val account: String,
    val staffId: String,
    val audit: AuditPersonalDetail,
    val status: Int,
    val reason: String,
    val createUser: String,
    val createTime: Long,
    val updateTime: Long,
    val updateUser: String,
    val updateUserName: String,
    val tid: String,
    val mid: String
)
