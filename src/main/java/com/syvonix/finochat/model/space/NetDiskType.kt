/*
 * Describes one kind of network disk by icon resource, display name and type key, and makes it
 * Parcelable so it can travel in Intents or Bundles. The parcel constructor reads the fields in
 * the same order that writeToParcel writes them.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable

data class NetDiskType(val iconRes: Int, val name: String, val type: String) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(iconRes)
        parcel.writeString(name)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NetDiskType> {
        override fun createFromParcel(parcel: Parcel): NetDiskType = NetDiskType(parcel)

        override fun newArray(size: Int): Array<NetDiskType?> = arrayOfNulls(size)
    }
}
