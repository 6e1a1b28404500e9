/*
 * A parcelable activity payload with optional text and an optional image.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActivityData(val text: String?, val image: ImageData?) : Parcelable
