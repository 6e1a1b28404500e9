/*
 * Moves a link preview's title, description, url, image url and source through a Parcel as five
 * strings. Creator.createFromParcel reads them back by position in the same order, so
 * writeToParcel and the creator must be changed together.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class SharedUrl(val title: String? = "",
                     val description: String? = "",
                     val url: String,
                     val imageUrl: String? = "",
                     val source: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(url)
        dest.writeString(imageUrl)
        dest.writeString(source)
    }

    class Creator : Parcelable.Creator<SharedUrl> {
        override fun createFromParcel(parcel: Parcel): SharedUrl {
            // Each argument is a positional read. Swapping two reads, here or in writeToParcel,
            // would put, for example, the description into title with no error raised.
            return SharedUrl(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SharedUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedUrl> = Creator()
    }
}
