/*
 * Carries the settings of a chat selector screen, including an action code and one optional
 * Parcelable payload, across a Parcel. writeToParcel and the Parcel constructor handle the fields
 * in the same fixed order, so adding or moving a field means changing both. The payload's class
 * name is written ahead of the payload, which lets the reader pick a class loader before
 * unparceling it.
 */
package com.syvonix.finochat.modules.room.select.chatselector

import android.os.Parcel
import android.os.Parcelable

/**
 * 聊天选择器
 */
data class ChatSelectorConfig<T : Parcelable>(
    // 用于连接处理
    var activityRouterPath: String = "/finoroom/chatSelectorForwardActivity",
    var userId: String? = "",
    // 源房间id
    var roomId: String? = "",
    // 标题
    var title: String? = "",
    // 选择最大数量
    var maxSelectableCount: Int = DEF_MAX_SELECTABLE_COUNT,
    // only allow group chats
    var onlyGroupChats: Boolean = false,
    var allowSearch: Boolean = false,
    // default selected chats
    var defaultSelectedChats: ArrayList<String>? = null,
    // 执行动作
    var action: Int = ACTION_DEFAULT,
    var params1: T? = null
) : Parcelable {

    /**
     * Starts from the defaults and then overwrites every field in turn, mirroring the order used
     * by writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        activityRouterPath = parcel.readString()!!
        userId = parcel.readString()
        roomId = parcel.readString()
        title = parcel.readString()
        maxSelectableCount = parcel.readInt()
        // Booleans travel as bytes: 0 reads as false and any other value as true.
        onlyGroupChats = parcel.readByte() != 0.toByte()
        allowSearch = parcel.readByte() != 0.toByte()
        defaultSelectedChats = parcel.readSerializable() as ArrayList<String>?
        action = parcel.readInt()
        val type = parcel.readString()
        var params: T? = null
        if (!type.isNullOrEmpty()) {
            // The class named in the parcel supplies the class loader that readParcelable uses.
            val cls = Class.forName(type)
            @Suppress("UNCHECKED_CAST")
            params = parcel.readParcelable(cls.classLoader) as T?
        }
        params1 = params
    }

    /**
     * A parcel always rebuilds as ChatSelectorConfig<Parcelable>, whatever T was when it was
     * written.
     */
    companion object CREATOR : Parcelable.Creator<ChatSelectorConfig<Parcelable>> {
        // 默认执行动作
        const val ACTION_DEFAULT = 1

        const val ACTION_FORWARD = 2

        /**
         * Int.MAX_VALUE leaves the number of selectable chats effectively unbounded.
         */
        const val DEF_MAX_SELECTABLE_COUNT = Int.MAX_VALUE

        override fun createFromParcel(parcel: Parcel): ChatSelectorConfig<Parcelable> {
            return ChatSelectorConfig(parcel)
        }

        override fun newArray(size: Int): Array<ChatSelectorConfig<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activityRouterPath)
        parcel.writeString(userId)
        parcel.writeString(roomId)
        parcel.writeString(title)
        parcel.writeInt(maxSelectableCount)
        parcel.writeByte(if (onlyGroupChats) 1 else 0)
        parcel.writeByte(if (allowSearch) 1 else 0)
        parcel.writeSerializable(defaultSelectedChats)
        parcel.writeInt(action)
        // The class name is written only when a payload exists.
        params1?.let {
            parcel.writeString(it.javaClass.name)
        }
        parcel.writeParcelable(params1, flags)
    }
}
