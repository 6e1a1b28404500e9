/*
 * Carries two boolean flags and makes them Parcelable by writing each flag as an int and reading
 * the ints back in the same order.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Notice(
        val rush: Boolean,
        val dispatch: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each boolean is stored as 1 or 0; createFromParcel treats any nonzero int as true, so
        // the two methods must keep the same field order.
        parcel.writeInt(if (rush) 1 else 0)
        parcel.writeInt(if (dispatch) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Notice> {
        override fun createFromParcel(input: Parcel): Notice {
            return Notice(
                    input.readInt() != 0,
                    input.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Notice?> {
            return arrayOfNulls(size)
        }
    }
}
