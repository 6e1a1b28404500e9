/*
 * Carries a push message with its appId, path and query, made Parcelable by hand. writeToParcel
 * and Creator.createFromParcel must keep the same four-string order, or fields swap on reading.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class PushClue(val message: String, val appId: String, val path: String, val query: String) : Parcelable {

    companion object {
        /**
         * Event-type string naming this kind of push; nothing in this class reads it.
         */
        const val EVENT_TYPE_PUSH_CLUE = "m.swan.push_staff.sales"
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int {
        // Zero means no special contents such as file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(message)
            writeString(appId)
            writeString(path)
            writeString(query)
        }

    }

    class Creator : Parcelable.Creator<PushClue> {
        override fun createFromParcel(parcel: Parcel): PushClue {
            return with(parcel) {
                // Reads in exactly the order writeToParcel wrote.
                PushClue(
                    message = readString(),
                    appId = readString(),
                    path = readString(),
                    query = readString()
                )
            }
        }

        override fun newArray(size: Int): Array<PushClue?> {
            return arrayOfNulls(size)
        }
    }
}
