package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A company's address as the picker's three levels: province, city, district.
 */
data class Addr(val province: String, val city: String, val district: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Addr> {
        override fun createFromParcel(parcel: Parcel): Addr =
            Addr(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<Addr?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
    }

    override fun describeContents(): Int = 0
}
