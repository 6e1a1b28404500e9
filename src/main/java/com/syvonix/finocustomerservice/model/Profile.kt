/*
 * Plain data holder for profile fields, with an optional nested Company value.
 */
package com.syvonix.finocustomerservice.model

/**
 * Every property defaults to null, so callers may build it from any subset of named arguments.
 */
data class Profile(
    val name: String? = null,
    val avatar: String? = null,
    val phone: String? = null,
    val wechat: String? = null,
    val position: String? = null,
    val practiceNum: String? = null,
    val employmentTime: Int? = null,
    val hotline: String? = null,
    val section: String? = null,
    val company: Company? = null,
    val employeeID: String? = null
)
