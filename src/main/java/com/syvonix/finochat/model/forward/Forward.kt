package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.components.utils.gson.GsonKt

/**
 * What the chat selector forwards into a room; type tells the kind (MessageForward,
 * KnowledgeForward). It travels in fragment arguments as its class name and its JSON.
 */
abstract class Forward(@JvmField val type: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.name)
        dest.writeString(GsonKt.getGson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Forward> {
            override fun createFromParcel(source: Parcel): Forward {
                val kind = Class.forName(source.readString()!!)
                return GsonKt.getGson().fromJson(source.readString(), kind) as Forward
            }

            override fun newArray(size: Int): Array<Forward?> = arrayOfNulls(size)
        }
    }
}
