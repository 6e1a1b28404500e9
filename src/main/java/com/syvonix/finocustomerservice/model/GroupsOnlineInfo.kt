/*
 * Bundles the GroupOnline entries with a StaffOnline list, and the two lists are held separately.
 */
package com.syvonix.finocustomerservice.model

data class GroupsOnlineInfo(
    //组列表
    val groups: List<GroupOnline>,
    val staffs: List<StaffOnline>
)
