/*
 * Carries one staff member's profile, roles, departments, hotline and order and score figures as a
 * Parcelable value.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StaffDetail(
    val staffId: String,
    val name: String,
    val avatar: String,
    val account: String,
    val roles: List<String>,
    val orderSum: Int,
    val score: Double,
    val retailSum: Int,
    val employmentTime: String,
    val departments: List<String>,
    val hotline: String,
    val visitingCard: List<List<Item>>
) : Parcelable
