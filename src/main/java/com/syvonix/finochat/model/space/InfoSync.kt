package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable

/**
 * 可读范围的来源说明（ReadRangeSync.info）：按标签、按群成员、按联系人选择的人员及其显示名。
 * 字段名即 JSON 键名。Parcel 中三部分依次内联写入，读取须同序。
 */
data class InfoSync(
        var tag: TagInfo? = TagInfo(),
        var group: GroupInfo? = GroupInfo(),
        var contact: ContactInfo? = ContactInfo()
) : Parcelable {

    /** 标签名 -> 该标签下的用户ID */
    data class TagInfo(
            var tag_info: HashMap<String, ArrayList<String>>? = null,
            var userId: ArrayList<String>? = null,
            var display_name: String? = null)

    /** 房间ID -> 在该房间中选中的成员ID */
    data class GroupInfo(
            var group_info: HashMap<String, ArrayList<String>>? = null,
            var userId: ArrayList<String>? = null,
            var display_name: String? = null)

    /** contact_info[0] 为用户ID，contact_info[1] 为对应的名字 */
    data class ContactInfo(
            var contact_info: ArrayList<ArrayList<String>>? = null,
            var display_name: String? = null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeOptional(parcel, tag) {
            writeMap(parcel, it.tag_info)
            parcel.writeStringList(it.userId)
            parcel.writeString(it.display_name)
        }
        writeOptional(parcel, group) {
            writeMap(parcel, it.group_info)
            parcel.writeStringList(it.userId)
            parcel.writeString(it.display_name)
        }
        writeOptional(parcel, contact) {
            val lists = it.contact_info
            parcel.writeInt(lists?.size ?: -1)
            lists?.forEach { list -> parcel.writeStringList(list) }
            parcel.writeString(it.display_name)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InfoSync> {
        override fun createFromParcel(parcel: Parcel): InfoSync = InfoSync(
                if (parcel.readInt() != 0) TagInfo(readMap(parcel), parcel.createStringArrayList(), parcel.readString()) else null,
                if (parcel.readInt() != 0) GroupInfo(readMap(parcel), parcel.createStringArrayList(), parcel.readString()) else null,
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val lists = if (size < 0) null else ArrayList<ArrayList<String>>(size).apply {
                        repeat(size) { add(parcel.createStringArrayList() ?: arrayListOf()) }
                    }
                    ContactInfo(lists, parcel.readString())
                } else null)

        override fun newArray(size: Int): Array<InfoSync?> = arrayOfNulls(size)

        private fun <T> writeOptional(parcel: Parcel, value: T?, write: (T) -> Unit) {
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                write(value)
            }
        }

        private fun writeMap(parcel: Parcel, map: HashMap<String, ArrayList<String>>?) {
            parcel.writeInt(map?.size ?: -1)
            map?.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeStringList(value)
            }
        }

        private fun readMap(parcel: Parcel): HashMap<String, ArrayList<String>>? {
            val size = parcel.readInt()
            if (size < 0) return null
            val map = HashMap<String, ArrayList<String>>(size)
            repeat(size) {
                map[parcel.readString() ?: ""] = parcel.createStringArrayList() ?: arrayListOf()
            }
            return map
        }
    }
}
