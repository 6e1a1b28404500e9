/*
 * Carries one federation server's domain, host, name and port, and makes it Parcelable so Android
 * can pass it between components.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.model

import android.os.Parcel
import android.os.Parcelable

data class FederationConfig(
        val domain: String,
        val host: String,
        val name: String,
        val port: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(domain)
        parcel.writeString(host)
        parcel.writeString(name)
        parcel.writeInt(port)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, as Parcelable requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FederationConfig> {
            override fun createFromParcel(parcel: Parcel): FederationConfig {
                // Reads back in the order writeToParcel wrote: domain, host, name, port; a null
                // string fails the !! check.
                return FederationConfig(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<FederationConfig?> {
                return arrayOfNulls(size)
            }

        }
    }

}
