/*
 * Holds a company's catalog, name, optional address and optional telephone, and writes and reads
 * them through an Android Parcel in one fixed order.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Company(
    val catalog: String,
    val name: String,
    val addr: Addr?,
    val telephone: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Company> {
        override fun createFromParcel(parcel: Parcel): Company {
            // Reads fields in the order writeToParcel wrote them; a nonzero int before the address
            // means an Addr follows, so the two methods must change together.
            return Company(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { if (it != 0) Addr.CREATOR.createFromParcel(parcel) else null },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Company?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(catalog)
        parcel.writeString(name)
        addr?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(telephone)
    }

    override fun describeContents(): Int {
        return 0
    }
}
