/*
 * Parcelable entry pairing an integer index with a nullable key and value.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FundProduct(
    val index: Int,
    val key: String?,
    val value: String?
) : Parcelable
