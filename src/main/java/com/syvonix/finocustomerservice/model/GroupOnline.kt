/*
 * Parcelable record for one group, keyed by groupId and holding two counts, total and online.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GroupOnline(
    val groupId: String,
    val name: String,
    val total: Int,
    val online: Int
) : Parcelable
