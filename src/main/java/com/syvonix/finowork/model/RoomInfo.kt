/*
 * Carries room and event identifiers, plus an optional sender and name, between Android components
 * as a Parcelable.
 */
package com.syvonix.finowork.model

import android.os.Parcel
import android.os.Parcelable

data class RoomInfo(
        val room_id: String,
        val event_id: String,
        val sender: String?,
        val name: String?
) : Parcelable {

    /**
     * Fields are written in the same order createFromParcel reads them, since a Parcel returns
     * values by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(room_id)
        parcel.writeString(event_id)
        parcel.writeString(sender)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoomInfo> {
        /**
         * The first two reads use !! because room_id and event_id are non-null, so a null in the
         * parcel throws.
         */
        override fun createFromParcel(parcel: Parcel): RoomInfo {
            return RoomInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<RoomInfo?> {
            return arrayOfNulls(size)
        }
    }

}
