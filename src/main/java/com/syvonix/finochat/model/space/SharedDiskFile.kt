/*
 * Describes one shared-disk entry that can be sent through an Android Parcel and turned into a
 * message or a SpaceFile. The content field holds message JSON. getMessage parses it once and
 * caches the result in _content, so later calls return the cached value. writeToParcel and the
 * Parcel constructor must keep the same field order and value types, because CREATOR rebuilds each
 * instance by reading fields back in that sequence.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonParser
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

data class SharedDiskFile(
    val netdiskId: String,
    val fileName: String,
    val size: Long,
    val type: String,
    val content: String,
    val netdiskType: String,
    val group: String,
    val groupName: String,
    val createTime: Long,
    val updateTime: Long,
    val updateUser: String,
    val tid: String,
    val updateUserName: String?
) : Parcelable {
    /**
     * Declared in the class body rather than the constructor, so equals, copy and the parcel leave
     * it out, and it starts null on every new or unparceled instance.
     */
    private var _content: Message? = null

    fun <T : Message> getMessage(): T? {
        // A failed parse leaves _content null, so each later call parses the string again.
        if (_content == null) {
            _content = try {
                JsonUtils.toMessage(JsonParser().parse(content))
                    .apply {
                        // Media messages point at the netdisk entry instead of a media URL
                        (this as? MediaMessage)?.setUrl(null, netdiskId)
                    }
            } catch (e: Exception) {
                null
            }
        }
        // T is erased to its Message bound, so as? does not reject a wrong T here; a mismatch
        // surfaces only where the caller uses the result as T.
        return _content as? T
    }

    /**
     * Only the netdisk id, type, content, update user and update time carry over; the other
     * SpaceFile arguments are fixed to zero, null or true.
     */
    fun toSpaceFile(): SpaceFile {
        return SpaceFile(
            0L,
            null,
            netdiskId,
            null,
            type,
            content,
            updateUser,
            null,
            true,
            true,
            updateTime,
            null,
            null
        )
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(netdiskId)
        parcel.writeString(fileName)
        parcel.writeLong(size)
        parcel.writeString(type)
        parcel.writeString(content)
        parcel.writeString(netdiskType)
        parcel.writeString(group)
        parcel.writeString(groupName)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        parcel.writeString(updateUser)
        parcel.writeString(tid)
        parcel.writeString(updateUserName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SharedDiskFile> {
        override fun createFromParcel(parcel: Parcel): SharedDiskFile {
            return SharedDiskFile(parcel)
        }

        override fun newArray(size: Int): Array<SharedDiskFile?> {
            return arrayOfNulls(size)
        }
    }
}
