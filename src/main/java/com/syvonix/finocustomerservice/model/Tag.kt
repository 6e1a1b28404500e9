/*
 * Parcelable tag label with a mutable check flag.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * check is part of equals and hashCode, so toggling it changes the tag's equality.
 */
@Parcelize
data class Tag(val tag: String, var check: Boolean) : Parcelable
