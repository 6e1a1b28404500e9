/*
 * Makes an optional longitude and latitude pair parcelable, so LeaveMsgReq can carry it. Each
 * coordinate is written as an int presence flag, then a double only when the flag is 1, and
 * Creator reads them back in the same order.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Location (
        val longitude: Double?,
        val latitude: Double?
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
       if (longitude != null) {
           dest.writeInt(1)
           dest.writeDouble(longitude)
       } else {
           dest.writeInt(0)
       }
        if (latitude != null) {
            dest.writeInt(1)
            dest.writeDouble(latitude)
        } else {
            dest.writeInt(0)
        }
    }
    class Creator : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // Example: a null longitude with latitude 2.5 writes 0, 1, 2.5; reading takes flag 0
            // as null, then flag 1 and 2.5.
            return Location(if (parcel.readInt()==0) null else parcel.readDouble(),
                    if (parcel.readInt()==0) null else parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
