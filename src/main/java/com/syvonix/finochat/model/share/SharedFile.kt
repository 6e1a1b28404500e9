/*
 * Packs a list of shared data items, an optional space file, a traceability flag and a security
 * wall into a Parcel and rebuilds them in the same order. writeToParcel writes the list size, then
 * each item, then a presence marker before each optional value. Creator.createFromParcel must read
 * exactly that sequence, because Parcel values carry no names and a single shift misreads every
 * later value.
 */
package com.syvonix.finochat.model.share

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.repository.upload.SharedDataItem

@SuppressLint("ParcelCreator")
data class SharedFile(
    val sharedData: ArrayList<SharedDataItem>,
    val spaceFile: SpaceFile?=null,
    val isTraceable: Boolean? = false,
    val securityWall: SecurityWall? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count tells the reader how many items follow; an empty list writes 0 and reads back
        // as an empty list.
        dest.writeInt(sharedData.size)
        sharedData.forEach { dest.writeParcelable(it, flags) }
        // Each nullable value is preceded by a marker: 1 when present, 0 when null
        if (spaceFile != null) {
            dest.writeInt(1)
            spaceFile.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (isTraceable != null) {
            dest.writeInt(1)
            // The Boolean is stored as an int after its marker, so true writes 1 then 1, false
            // writes 1 then 0, and null writes only 0.
            dest.writeInt(if (isTraceable) 1 else 0)
        } else {
            dest.writeInt(0)
        }

        if (securityWall != null) {
            dest.writeInt(1)
            securityWall.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

    }

    class Creator : Parcelable.Creator<SharedFile> {
        override fun createFromParcel(source: Parcel): SharedFile {
            var sharedDataSize = source.readInt()
            val sharedDataItems = ArrayList<SharedDataItem>(sharedDataSize)
            while (sharedDataSize != 0) {
                // Items are read with this class's class loader so their Parcelable types can be
                // resolved during unparcelling.
                sharedDataItems.add(source.readParcelable(SharedFile::class.java.classLoader))
                sharedDataSize--
            }
            // A marker of 0 gives null; any other marker means a SpaceFile body follows, which its
            // own creator reads.
            val spaceFile = when (source.readInt()) {
                0 -> null
                else -> SpaceFile.CREATOR.createFromParcel(source) as SpaceFile
            }
            val isTraceable = when (source.readInt()) {
                0 -> null
                else -> source.readInt() != 0
            }
            // The security wall comes last, so its marker and body must stay the final values
            // written by writeToParcel.
            val securityWall = when (source.readInt()) {
                0 -> null
                else -> SecurityWall.CREATOR.createFromParcel(source) as SecurityWall
            }
            return SharedFile(sharedDataItems, spaceFile, isTraceable,securityWall)
        }

        override fun newArray(size: Int): Array<SharedFile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedFile> = Creator()
    }
}
