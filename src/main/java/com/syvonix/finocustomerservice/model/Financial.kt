/*
 * Carries a financial product's income, term, rate and loan figures, and can be passed between
 * Android components as a Parcelable. writeToParcel and CREATOR must handle the fields in exactly
 * the same order, because the parcel holds no field names. Each nullable number or term is written
 * behind an int flag, and nested terms are written by their own Parcelable code. incomeTypeMap
 * turns incomeType keys into Chinese display labels.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Financial(
    val incomeType: String?,
    val incomeIndex: Double,
    val productTerm: DepositTerm?,
    val depositTerm: DepositTerm?,
    val depositInterestRate: Double?,
    val loanTerm: LoanTerm?,
    val loanRates: Double?,
    val loanAmount: Double?,
    val advantage: String?,
    val condition: String?,
    val keywords: List<String>?
) : Parcelable {
    /**
     * Returning 0 means the parcel flags no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so incomeType needs no presence flag.
        dest.writeString(incomeType)
        dest.writeDouble(incomeIndex)
        // A null productTerm writes only the int 0, while a non-null one writes 1 and then the
        // term's own fields. The reader relies on that flag.
        if (productTerm != null) {
            dest.writeInt(1)
            productTerm.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (depositTerm != null) {
            dest.writeInt(1)
            depositTerm.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // writeDouble cannot take null, so the boxed Double needs the same flag scheme as the
        // terms.
        if (depositInterestRate != null) {
            dest.writeInt(1)
            dest.writeDouble(depositInterestRate)
        } else {
            dest.writeInt(0)
        }
        if (loanTerm != null) {
            dest.writeInt(1)
            loanTerm.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (loanRates != null) {
            dest.writeInt(1)
            dest.writeDouble(loanRates)
        } else {
            dest.writeInt(0)
        }
        if (loanAmount != null) {
            dest.writeInt(1)
            dest.writeDouble(loanAmount)
        } else {
            dest.writeInt(0)
        }
        // Strings and the string list can store null by themselves, so no flags are written for
        // them.
        dest.writeString(advantage)
        dest.writeString(condition)
        dest.writeStringList(keywords)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Financial> =
            object : Parcelable.Creator<Financial> {
                override fun createFromParcel(parcel: Parcel): Financial {
                    // Kotlin evaluates constructor arguments left to right, so the reads run in
                    // the same order as the writes in writeToParcel.
                    return Financial(
                        parcel.readString(),
                        parcel.readDouble(),
                        if (parcel.readInt() != 0) {
                            // A flag of 1 is followed at once by the term's fields, so reading
                            // them here keeps the parcel position aligned.
                            DepositTerm.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            // The second DepositTerm read fills depositTerm, because productTerm
                            // and depositTerm share one type.
                            DepositTerm.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            LoanTerm.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        },
                        parcel.readString(),
                        parcel.readString(),
                        parcel.createStringArrayList()
                    )
                }

                override fun newArray(size: Int): Array<Financial?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Lookups need an exact key match, including the capital E in
         * ExpectedAnnualizedRateOfReturn. An unknown incomeType gets null from the map.
         */
        val incomeTypeMap = mapOf(
            "benchmark" to "业绩基准",
            "comparisonBenchmark" to "业绩比较基准",
            "ExpectedAnnualizedRateOfReturn" to "预期年化收益率",
            "newestNetWorth" to "最新净值",
            "profitAfterCreation" to "自创建后收益",
            "annualizedYesterday" to "上日年化",
            "annualized3D" to "近3天年化",
            "annualized7D" to "近7日年化",
            "annualized1M" to "近1月年化",
            "annualized3M" to "近3月年化",
            "annualized1Y" to "近一年年化",
            "annualized3Y" to "近3年年化",
        )
    }
}
