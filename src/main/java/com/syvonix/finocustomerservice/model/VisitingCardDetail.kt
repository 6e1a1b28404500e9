/*
 * Bundles a visiting card's counters and optional media and moves the whole tree through one
 * Parcel. Nested VoiceIntroduction, VideoIntroduction and Cert values write themselves straight
 * into the same Parcel, each behind an int presence flag. createFromParcel must therefore read
 * flags, counts and nested objects in exactly the order writeToParcel wrote them.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class VisitingCardDetail(
    val likedUser: Int,
    val viewUser: Int,
    val voiceIntroduction: VoiceIntroduction?,
    val videoIntroduction: VideoIntroduction?,
    val videoThumbnail: String?,
    val photoIntroduction: String?,
    val certificate: List<Cert>?,
    val template: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(likedUser)
        parcel.writeInt(viewUser)
        // The nested object's fields follow inline with no type marker, so the reader must call
        // the matching CREATOR right after it reads 1.
        if (voiceIntroduction != null) {
            parcel.writeInt(1)
            voiceIntroduction.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (videoIntroduction != null) {
            parcel.writeInt(1)
            videoIntroduction.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(videoThumbnail)
        parcel.writeString(photoIntroduction)
        // The layout is flag, size, then each Cert in list order. A two-item list writes 1, 2,
        // cert, cert. An empty list writes 1, 0 and reads back as an empty list. Null writes only
        // 0 and reads back as null.
        if (certificate != null) {
            parcel.writeInt(1)
            parcel.writeInt(certificate.size)
            for (i in certificate) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(template)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitingCardDetail> {
        override fun createFromParcel(parcel: Parcel): VisitingCardDetail {
            return VisitingCardDetail(
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) VoiceIntroduction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) VideoIntroduction.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The stored count sizes the ArrayList up front and drives exactly that many
                    // Cert reads, leaving the Parcel positioned at template.
                    val count = parcel.readInt()
                    val cList = ArrayList<Cert>(count)
                    for (i in 0 until count) {
                        cList.add(Cert.CREATOR.createFromParcel(parcel))
                    }
                    cList
                } else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VisitingCardDetail?> {
            return arrayOfNulls(size)
        }
    }
}
