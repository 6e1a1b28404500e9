/*
 * Holds a shared-disk group's id and name and makes the group parcelable. The Parcel constructor
 * reads id and then name, which matches the order writeToParcel writes them. Both sides must
 * change together, or instances come back with their fields swapped after passing through a
 * Parcel.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable

data class SharedDiskGroup(val id: String, val name: String) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SharedDiskGroup> {
        override fun createFromParcel(parcel: Parcel): SharedDiskGroup {
            return SharedDiskGroup(parcel)
        }

        override fun newArray(size: Int): Array<SharedDiskGroup?> {
            return arrayOfNulls(size)
        }
    }
}
