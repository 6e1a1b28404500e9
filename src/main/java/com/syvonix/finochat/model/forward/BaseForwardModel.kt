package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.components.utils.gson.GsonKt

/**
 * What IForwardManager.sendForward hands on to the forward screens, and where it goes: destination
 * ("Room", "Contacts" or "MIXED") with the chosen room ids and contact ids.
 * Every kind travels in intents and fragment arguments as its class name and its JSON.
 */
abstract class BaseForwardModel : Parcelable {

    var destination: String? = null

    var roomsList: ArrayList<String>? = ArrayList()

    var contactsList: ArrayList<String>? = ArrayList()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.name)
        dest.writeString(GsonKt.getGson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseForwardModel> {
            override fun createFromParcel(source: Parcel): BaseForwardModel {
                val type = Class.forName(source.readString()!!)
                return GsonKt.getGson().fromJson(source.readString(), type) as BaseForwardModel
            }

            override fun newArray(size: Int): Array<BaseForwardModel?> = arrayOfNulls(size)
        }
    }
}
