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

    /** The forward screens' choices, kept as the destination and its list (no field of their own). */
    var room: String?
        get() = roomsList?.firstOrNull()
        set(value) {
            rooms = value?.let { arrayListOf(it) }
        }

    var rooms: ArrayList<String>?
        get() = roomsList
        set(value) {
            destination = "Room"
            roomsList = value
        }

    var contact: String?
        get() = contactsList?.firstOrNull()
        set(value) {
            contacts = value?.let { arrayListOf(it) }
        }

    var contacts: ArrayList<String>?
        get() = contactsList
        set(value) {
            destination = "Contacts"
            contactsList = value
        }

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
