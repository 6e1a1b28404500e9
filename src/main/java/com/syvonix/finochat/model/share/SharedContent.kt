/*
 * Carries one nullable text value between Android components by writing it as a single string into
 * a Parcel and reading it back through the CREATOR field, which the platform finds by name.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class SharedContent(var content: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
    }

    class Creator : Parcelable.Creator<SharedContent> {
        override fun createFromParcel(parcel: Parcel): SharedContent {
            // A null string written by writeToParcel reads back as null, which the nullable
            // content field accepts.
            return SharedContent(parcel.readString())
        }

        override fun newArray(size: Int): Array<SharedContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedContent> = Creator()
    }
}
