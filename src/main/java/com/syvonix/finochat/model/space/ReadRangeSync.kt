/*
 * Carries the users allowed to read an item, plus sync info, and is also an Event for the app's
 * event bus. It is parcelled by hand, with an int presence flag written before each nullable
 * field. The parcel constructor must read exactly what writeToParcel writes: a flag, a count and
 * the strings for userList, then a flag and InfoSync's own layout for info.
 */
package com.syvonix.finochat.model.space

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.repository.eventbus.Event

@SuppressLint("ParcelCreator")
data class ReadRangeSync(
        var userList: ArrayList<String>? = arrayListOf(),
        var info: InfoSync? = InfoSync()
) : Parcelable, Event {

    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) ArrayList<String>().apply {
                // The count written ahead of the strings sets how many are read back, so a
                // two-name list is rebuilt with two readString calls.
                repeat(parcel.readInt()) {
                    add(parcel.readString())
                }
            } else null,
            if (parcel.readInt() != 0) {
                InfoSync.createFromParcel(parcel)
            } else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0. An empty list writes 1 and then a size of 0, so after the
        // round trip it comes back empty rather than null.
        userList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it) {
                parcel.writeString(item)
            }
        } ?: parcel.writeInt(0)

        info?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReadRangeSync> {
        override fun createFromParcel(parcel: Parcel): ReadRangeSync {
            return ReadRangeSync(parcel)
        }

        override fun newArray(size: Int): Array<ReadRangeSync?> {
            return arrayOfNulls(size)
        }
    }

}
