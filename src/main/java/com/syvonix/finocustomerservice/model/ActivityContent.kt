/*
 * A parcelable activity item pairing a type string with optional data.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActivityContent(val type: String, val data: ActivityData?):Parcelable
