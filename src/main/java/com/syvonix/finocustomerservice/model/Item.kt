/*
 * Parcelable value holder whose Creator rebuilds an Item by reading fields in the order
 * writeToParcel writes them.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Item(val value: String, val ratio: Double, val align: Int) : Parcelable {
  class Creator : Parcelable.Creator<Item> {
    override fun createFromParcel(parcel: Parcel): Item {
      // Order must stay string, double, int; a null string throws.
      return Item(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<Item?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    /**
     * Exposes CREATOR as the static field Android reads when unparceling.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<Item> = Creator()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(value)
    parcel.writeDouble(ratio)
    parcel.writeInt(align)
  }
}
