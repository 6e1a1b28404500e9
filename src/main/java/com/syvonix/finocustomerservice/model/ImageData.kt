/*
 * Carries an image's id, width, height, orientation and type, and flattens it into an Android
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle fields in the same order: string,
 * flagged width, flagged height, string, string.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class ImageData(
    val netdiskId: String?,
    val width: Int?,
    val height: Int?,
    val orientation: String?,
    val type: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(netdiskId)
        // a leading 1/0 flag marks whether the nullable int follows
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(orientation)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageData> {
        /**
         * Reads fields back in the exact write order; any mismatch would shift every later field.
         */
        override fun createFromParcel(parcel: Parcel): ImageData {
            return ImageData(
                parcel.readString(),
                parcel.readInt().let {
                    // A width of 640 is written as 1 then 640 and reads back as 640; a 0 flag
                    // gives null, and no second int is read.
                    if (it != 0) parcel.readInt() else null
                }, parcel.readInt().let {
                    if (it != 0) parcel.readInt() else null
                },
                parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ImageData?> {
            return arrayOfNulls(size)
        }
    }
}
