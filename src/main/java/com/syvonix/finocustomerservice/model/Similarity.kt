/*
 * Holds a standard question with its id and url and writes the three strings to a Parcel,
 * rebuilding them through CREATOR.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Similarity(
    val id: String,
    val standardQuestion: String,
    val url: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(standardQuestion)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Similarity> {
        /**
         * Strings must be read in the order writeToParcel wrote them; any null string throws a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Similarity {
            return Similarity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Similarity?> {
            return arrayOfNulls(size)
        }
    }
}
