/*
 * Models a product with optional Financial, Fund and Insurance parts and makes it Parcelable by
 * hand. writeToParcel writes each field in declaration order, with a 1/0 flag before each nullable
 * part, and CREATOR reads them back in the same order, so the two must be changed together. The
 * companion also keeps lists of type strings grouped as bank, fund and insurance types.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Product(
    val id: String,
    val type: String,
    val typeName: String?,
    val name: String,
    val createAt: Long,
    val updateAt: Long,
    val states: Int,
    val from: String,
    val viewCount: Int,
    val code: String,
    val tags: List<String>?,
    val financial: Financial?,
    val fund: Fund?,
    val insurance: Insurance?,
    val keywords: List<String>?,
    val purchaseAmount: Double,
    val inPool: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            // Each nullable parcelable is preceded by a presence flag (non-zero when written)
            override fun createFromParcel(source: Parcel): Product = Product(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.createStringArrayList(),
                if (source.readInt() != 0) Financial.CREATOR.createFromParcel(source) else null,
                // Fund is @Parcelize, so its CREATOR is reached through the class.
                @Suppress("UNCHECKED_CAST")
                if (source.readInt() != 0) (Fund::class.java.getField("CREATOR").get(null) as Parcelable.Creator<Fund>).createFromParcel(source) else null,
                if (source.readInt() != 0) Insurance.CREATOR.createFromParcel(source) else null,
                source.createStringArrayList(),
                source.readDouble(),
                source.readInt() != 0
            )
            // Returns an array of nulls of the requested size, as Parcel needs when it reads
            // arrays of Product.
            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }

        val bankTypes = listOf(
            "internetBank", "deposit", "loan", "regular", "current"
        )

        val fundTypes = listOf(
            "equityFund", "indexFund", "hybridFund", "bondFund", "fof", "qdii", "oversea", "other", "currency", "shortTerm", "shortBondTerm"
        )

        val insuranceTypes = listOf(
            "singleInsurance", "groupInsurance"
        )

    }

    override fun describeContents() = 0

    /**
     * Any field added, removed or reordered here must be matched in createFromParcel, or later
     * reads take bytes meant for other fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(type)
        writeString(typeName)
        writeString(name)
        writeLong(createAt)
        writeLong(updateAt)
        writeInt(states)
        writeString(from)
        writeInt(viewCount)
        writeString(code)
        // A null list is written as length -1, which createStringArrayList turns back into null on
        // read.
        writeStringList(tags)
        if (financial != null) {
            writeInt(1)
            financial.writeToParcel(this, 0)
        }else{
            writeInt(0)
        }
        if (fund != null) {
            writeInt(1)
            fund.writeToParcel(this, 0)
        }else{
            writeInt(0)
        }
        if (insurance != null) {
            writeInt(1)
            insurance.writeToParcel(this, 0)
        }else{
            writeInt(0)
        }
        writeStringList(keywords)
        writeDouble(purchaseAmount)
        // Encodes the flag as 1 when inPool is true and 0 otherwise; the reader maps any non-zero
        // int back to true.
        writeInt((1).takeIf { inPool } ?: 0)
    }

}
