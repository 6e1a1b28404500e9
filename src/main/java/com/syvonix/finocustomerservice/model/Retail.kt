/*
 * Holds a retail customer's profile and makes it Parcelable so Android components can pass it
 * between each other. writeToParcel and the Parcel constructor must stay in lockstep: both handle
 * the twelve nullable strings in declaration order, then the nested visitingCard list. The Item
 * records are written and read through Item's own Parcelable code.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Retail(
    val retailId: String?,
    val retailType: String?,
    val retailTypeName: String?,
    val name: String?,
    val phone: String?,
    val email: String?,
    val gender: String?,
    val birthday: String?,
    val level: String?,
    val retailFrom: String?,
    val address: String?,
    val salesDepartment: String?,
    val visitingCard: List<List<Item>>?
) : Parcelable {

    /**
     * Reads must match writeToParcel's order exactly because a Parcel stores no field names, so
     * swapping two reads would silently shift values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Reads the outer count, then for each inner list its size followed by that many Item
            // records.
            parcel.readInt().let { i ->
                Array(i) {
                    parcel.readInt().let { size ->
                        ArrayList<Item>(size).also { list ->
                            repeat(size) { list.add(Item.CREATOR.createFromParcel(parcel)) }
                        }
                    }
                }.toList()
            }
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(retailId)
        parcel.writeString(retailType)
        parcel.writeString(retailTypeName)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeString(birthday)
        parcel.writeString(level)
        parcel.writeString(retailFrom)
        parcel.writeString(address)
        parcel.writeString(salesDepartment)

        // The int flag marks null as 0 and present as 1, so a null list comes back as null rather
        // than empty. For [[a,b],[c]] the parcel gets 1, 2, 2, a, b, 1, c.
        if (visitingCard != null) {
            parcel.writeInt(1)

            parcel.writeInt(visitingCard.size)
            visitingCard.forEach {
                parcel.writeInt(it.size)
                it.forEach { item -> item.writeToParcel(parcel, 0) }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field to rebuild a Retail from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Retail> {
        override fun createFromParcel(parcel: Parcel): Retail {
            return Retail(parcel)
        }

        override fun newArray(size: Int): Array<Retail?> {
            return arrayOfNulls(size)
        }
    }
}
