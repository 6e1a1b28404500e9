package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One activity of the adviser zone (adviserZone/activity): its topic, place and period, handed
 * between the poster screens.
 */
@Parcelize
data class ActivityDetail(
    val id: String,
    val topic: String?,
    val addr: String?,
    val startDate: String?,
    val periodStart: String?,
    val periodEnd: String?
) : Parcelable
