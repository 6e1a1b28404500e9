/*
 * Makes an optional minimum and maximum term parcelable for Android. writeToParcel and Creator
 * must agree on the layout: min then max, each as an int presence flag of 1 or 0, with the value
 * following only after a 1.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class LoanTerm (val min: Int?, val max: Int?):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (min != null) {
            dest.writeInt(1)
            dest.writeInt(min)
        } else {
            dest.writeInt(0)
        }
        if (max != null) {
            dest.writeInt(1)
            dest.writeInt(max)
        } else {
            dest.writeInt(0)
        }
    }


    class Creator : Parcelable.Creator<LoanTerm> {
        override fun createFromParcel(parcel: Parcel): LoanTerm {
            // Kotlin evaluates arguments left to right, so min's flag and value are read before
            // max's flag.
            return LoanTerm( if (parcel.readInt()==0) null else parcel.readInt(),
                    if (parcel.readInt()==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<LoanTerm?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
