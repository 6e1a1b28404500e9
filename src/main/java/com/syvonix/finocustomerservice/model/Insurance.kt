/*
 * Describes an insurance entry by its related products, type, brief info and logo, and flattens it
 * into an Android Parcel. Writing and reading must follow the same four-field order.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Insurance(
    val relateProducts: List<String>?,
    val insuranceType: String?,
    val briefInfo: String?,
    val logo: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a marker, so createStringArrayList returns null again when it
        // is read.
        parcel.writeStringList(relateProducts)
        parcel.writeString(insuranceType)
        parcel.writeString(briefInfo)
        parcel.writeString(logo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Insurance> {
        override fun createFromParcel(parcel: Parcel): Insurance {
            return Insurance(
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Insurance?> {
            return arrayOfNulls(size)
        }
    }
}
