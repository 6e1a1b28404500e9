/*
 * Details of one group: its leader, its staff as plain strings, its StaffOnline entries and a view
 * list.
 */
package com.syvonix.finocustomerservice.model

data class GroupStaffOnlineInfo(
    val groupId: String,
    val name: String,
    val leader: String,
    val staff: List<String>,
    val staffInfo: List<StaffOnline>,
    val view: List<String>
)
