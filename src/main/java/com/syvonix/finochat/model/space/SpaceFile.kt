package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonParser
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

/**
 * A net-disk file as the server lists it; content is the message JSON of the file.
 * The local row is model.db.SpaceFile (NetDiskKt.toSpaceFile converts it).
 */
data class SpaceFile(
    val index: Long,
    val fileName: String?,
    val netdiskID: String,
    val operator: String?,
    val type: String,
    val content: String?,
    val owner: String?,
    val from: String?,
    var `public`: Boolean,
    val traceable: Boolean?,
    val timestamp: Long,
    var tag: List<String>?,
    var securityWall: SecurityWall?
) : Parcelable {

    /** The change an event of netdisk/event/self reports: "insert", "update" or "delete". */
    val event: String? = null

    /** Cache of message; transient, so Gson and the parcel leave it out. */
    @Transient
    private var _message: Message? = null

    /** The parsed content; null when it is missing or not a message. */
    val message: Message?
        get() {
            if (_message == null) {
                _message = try {
                    content?.let { JsonUtils.toMessage(JsonParser().parse(it)) }
                } catch (e: Exception) {
                    null
                }
            }
            return _message
        }

    /** A text entry (a plain message, no file): shown as text without a thumbnail. */
    val isText: Boolean
        get() = type == Message.MSGTYPE_TEXT

    /** Nullable fields are preceded by a 1/0 presence flag, as the other net-disk parcels do. */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readLong(),
        if (parcel.readInt() != 0) parcel.createStringArrayList() else null,
        if (parcel.readInt() != 0) SecurityWall.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(index)
        parcel.writeString(fileName)
        parcel.writeString(netdiskID)
        parcel.writeString(operator)
        parcel.writeString(type)
        parcel.writeString(content)
        parcel.writeString(owner)
        parcel.writeString(from)
        parcel.writeInt(if (`public`) 1 else 0)
        traceable?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeLong(timestamp)
        tag?.let {
            parcel.writeInt(1)
            parcel.writeStringList(it)
        } ?: parcel.writeInt(0)
        securityWall?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /** The message types whose content is an uploaded medium. */
        val mediaMessageType = listOf(Message.MSGTYPE_IMAGE, Message.MSGTYPE_AUDIO, Message.MSGTYPE_VIDEO, Message.MSGTYPE_FILE)

        @JvmField
        val CREATOR: Parcelable.Creator<SpaceFile> = object : Parcelable.Creator<SpaceFile> {
            override fun createFromParcel(parcel: Parcel): SpaceFile {
                return SpaceFile(parcel)
            }

            override fun newArray(size: Int): Array<SpaceFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
