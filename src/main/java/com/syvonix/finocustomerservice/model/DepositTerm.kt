/*
 * Holds optional min and max integers and sends them through a Parcel, each as a presence flag
 * followed by the value when present.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class DepositTerm(
    val min: Int?,
    val max: Int?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DepositTerm> {
        override fun createFromParcel(parcel: Parcel): DepositTerm {
            // Each field reads a flag first and a second int only when the flag is nonzero; for
            // example, min 3 and max null are written as 1, 3, 0.
            return DepositTerm(
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt().let { if (it != 0) parcel.readInt() else null }
            )
        }

        override fun newArray(size: Int): Array<DepositTerm?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        min?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        max?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
