/*
 * Carries a voice clip's duration and resource id through a Parcel as a double followed by a
 * string, with no presence flags because neither field is nullable.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class VoiceIntroduction(
    val duration: Double,
    val resourceId: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(duration)
        parcel.writeString(resourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceIntroduction> {
        override fun createFromParcel(parcel: Parcel): VoiceIntroduction {
            // Reads duration before resourceId to mirror writeToParcel. The !! throws if the id
            // arrives null.
            return VoiceIntroduction(
                parcel.readDouble(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VoiceIntroduction?> {
            return arrayOfNulls(size)
        }
    }
}
