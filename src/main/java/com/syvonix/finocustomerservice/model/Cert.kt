/*
 * Record of four strings that Android can pass in a Parcel by writing and reading them in one
 * fixed order.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Cert(
        val certId: String,
        val name: String,
        val url: String,
        val type: String
) : Parcelable {
    /**
     * Returns 0 because only plain strings are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(certId)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<Cert> {
        override fun createFromParcel(parcel: Parcel): Cert {
            // Reads in the order writeToParcel wrote; any null string throws through the !!
            // assertions.
            return Cert(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Cert?> {
            return arrayOfNulls(size)
        }
    }
}
