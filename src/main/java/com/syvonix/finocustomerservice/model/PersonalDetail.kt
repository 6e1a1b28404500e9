/*
 * Holds one person's profile, including identity, roles and qualifications, counters, contact
 * channels, and nested visiting-card and company records.
 */
package com.syvonix.finocustomerservice.model

/**
 * Only introduction can be reassigned. The four Boolean flags must be non-null, and every other
 * property accepts null, so readers must handle absent values.
 */
data class PersonalDetail(
        val name: String?,
        val avatar: String?,
        val roles: List<String>?,
        val practiceNum: String?,
        val qualifications: List<String>?,
        val employmentTime: Int?,
        val employeeNo: String?,
        val showJob: Boolean,
        val showGroup: Boolean,
        var introduction: String?,
        val orderSum: Int?,
        val retailSum: Int?,
        val attentionNum: Int?,
        val satisficing: Double?,
        val department: String?,
        val hotline: String?,
        val phone: String?,
        val wechat: String?,
        val zoneStatus: Int?,
        val visitingCardDetail: VisitingCardDetail?,
        val company: Company?,
        val isExperience: Boolean,
        val everLogin: Boolean
)
