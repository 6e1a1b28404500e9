/*
 * Holds the descriptive fields of one video and flattens them into an Android Parcel and back.
 * writeToParcel and CREATOR.createFromParcel must walk the fields in the same order, because a
 * Parcel carries no field names. The two nullable Doubles each travel behind a presence flag.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class VideoIntroduction(
    val resourceId: String,
    val name: String? = null,
    val videoThumbnail: String? = null,
    val width: Double? = null,
    val height: Double? = null,
    val type: String? = null,
    val orientation: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
        parcel.writeString(name)
        parcel.writeString(videoThumbnail)
        // A Parcel cannot hold a null primitive double, so an int flag goes first: 1 means a
        // double follows, 0 means nothing does. For example, a width of 1280.0 writes 1 and then
        // 1280.0.
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeDouble(width)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeDouble(height)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        parcel.writeString(orientation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoIntroduction> {
        /**
         * Reads back in writeToParcel's order. The !! throws if resourceId arrives null, and each
         * int flag decides whether a double is read at all.
         */
        override fun createFromParcel(parcel: Parcel): VideoIntroduction {
            return VideoIntroduction(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VideoIntroduction?> {
            return arrayOfNulls(size)
        }
    }
}
