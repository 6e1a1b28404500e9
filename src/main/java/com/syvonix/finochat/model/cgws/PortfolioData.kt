package com.syvonix.finochat.model.cgws

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import com.syvonix.finochat.components.utils.gson.GsonKt
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo

/**
 * The portfolios a web page hands back (fin_sendPortfolio) for the room to send, one message each.
 * It travels in an intent, the list as its JSON.
 */
data class PortfolioData(val list: List<InvestmentCollectionInfo>?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(list?.let { GsonKt.getGson().toJson(it) })
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PortfolioData> {
        override fun createFromParcel(source: Parcel): PortfolioData = PortfolioData(
            source.readString()?.let {
                GsonKt.getGson().fromJson<List<InvestmentCollectionInfo>>(
                    it, object : TypeToken<List<InvestmentCollectionInfo>>() {}.type
                )
            }
        )

        override fun newArray(size: Int): Array<PortfolioData?> = arrayOfNulls(size)
    }
}
