package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One poster template (adviserZone/poster/templates): its type, background and logo media ids;
 * top marks a new one.
 */
@Parcelize
data class Template(
    val templateId: String,
    val posterTypeId: Int,
    val title: String?,
    val background: String?,
    val logo: String?,
    val top: Boolean
) : Parcelable
