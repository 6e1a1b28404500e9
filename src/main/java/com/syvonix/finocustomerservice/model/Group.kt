/*
 * Immutable group record with all fields kept as strings, made Parcelable by the
 * @Parcelize-generated code so it can travel in a Bundle or Intent.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Group(
    val id: String,
    val name: String,
    val userName: String,
    val isCanDel: String,
    val updateTimeDate: String
) : Parcelable
