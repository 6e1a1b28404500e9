/*
 * Holds an item's sharing restrictions: forward, download and favorite permissions, an optional
 * password, a deadline and a readable range. Every permission check first calls isOwner, which
 * compares the current session's user id with owner, so the owner passes all of them. owner is not
 * parcelled, so it stays null until it is assigned after construction or unparcelling. Each check
 * dereferences currentSession with !!, so it throws when there is no session.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.services.ServiceFactory

data class SecurityWall(
        private val forwardable: Boolean,
        private val downlowdable: Boolean,
        private val favoriteable: Boolean,
        val password: String?,
        val deadline: Long,
        val readableRange: ReadRangeSync?) : Parcelable {

    var owner: String? = null

    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readLong(),
            if (parcel.readInt() != 0) ReadRangeSync.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (forwardable) 1 else 0)
        parcel.writeInt(if (downlowdable) 1 else 0)
        parcel.writeInt(if (favoriteable) 1 else 0)
        parcel.writeString(password)
        parcel.writeLong(deadline)
        // Uses the same presence-flag scheme as ReadRangeSync, so the reader knows whether a
        // nested range follows.
        readableRange?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    fun isForwardable(): Boolean {
        return isOwner() || forwardable
    }

    fun isDownloadable(): Boolean {
        return isOwner() || downlowdable
    }

    fun isFavoriteable(): Boolean {
        return isOwner() || favoriteable
    }

    fun isOverDue(): Boolean {
        // A deadline of 0 means there is no expiry. Otherwise it is compared with epoch
        // milliseconds, so a deadline of 1000 is overdue once currentTimeMillis exceeds 1000.
        return !isOwner() && deadline != 0L && System.currentTimeMillis() > deadline
    }

    // A missing or empty user list places no restriction on readers.
    fun isInReadableRange(): Boolean {
        // For a list of ["a","b"] and current user "c", contains gives false, so the check fails.
        // A null or empty list yields null, and null != false is true, so the check passes.
        return isOwner() ||
                readableRange?.userList?.takeIf { it.isNotEmpty() }?.contains(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) != false
    }

    fun isOwner(): Boolean {
        return ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId == owner
    }

    fun isNeedCheckPassword(): Boolean {
        return !isOwner() && !password.isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SecurityWall> {
        override fun createFromParcel(parcel: Parcel): SecurityWall {
            return SecurityWall(parcel)
        }

        override fun newArray(size: Int): Array<SecurityWall?> {
            return arrayOfNulls(size)
        }
    }

}
