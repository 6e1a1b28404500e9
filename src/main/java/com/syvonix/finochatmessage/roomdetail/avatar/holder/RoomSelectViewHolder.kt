/*
 * Binds one room summary to a row with an avatar, a display name and an optional checkbox. When
 * the row is selectable, a tap toggles the checkbox and the wrapper's isSelected together, asking
 * the callback before checking and telling it after unchecking. When it is not selectable, a tap
 * is passed to the callback's onRoomClick.
 */
package com.syvonix.finochatmessage.roomdetail.avatar.holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.room.wrapper.RoomSummaryWrapper
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.store.IMXStore

/**
 * @description 房间头像 Holder
 */
class RoomSelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val avatar = itemView.findViewById<ImageView>(R.id.contacts_avatar)
    private val name = itemView.findViewById<TextView>(R.id.contacts_name)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.contacts_check_box)
    /**
     * With no callback, taps cannot check a row and non-selectable taps are dropped, but a checked
     * row can still be unchecked.
     */
    private var callback: RoomSelectionCallback? = null

    fun setCallback(callback: RoomSelectionCallback) {
        this.callback = callback
    }

    fun bind(
        session: MXSession,
        store: IMXStore,
        wrapper: RoomSummaryWrapper,
        selectable: Boolean
    ) {
        val summary = wrapper.summary
        // When the store has no room for this id, avatar, name, checkbox and click listener are
        // cleared so nothing from an earlier bind stays on this recycled view.
        store.getRoom(summary.roomId)?.also { room ->
            ImageLoaders.roomAvatarLoader()
                .load(itemView.context, session, room, summary, avatar)
            name.text = RoomUtils.getRoomDisplayName(itemView.context, session, room)
            checkBox.visibility = if (selectable) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Restores the check state from the wrapper, since a recycled view may still show the
            // previous row's state.
            checkBox.isChecked = wrapper.isSelected
            itemView.setOnClickListener {
                val roomId = wrapper.summary.roomId
                if (checkBox.visibility == View.VISIBLE) {
                    // A checked row reports onRoomUnchecked first and then falls through to the
                    // toggle below.
                    if (checkBox.isChecked) {
                        callback?.apply {
                            onRoomUnchecked(roomId)
                        }
                    } else {
                        callback?.apply {
                            if (canCheck(roomId)) {
                                // 允许选中
                            } else {
                                // canCheck returned false, so the tap ends here and both the
                                // checkbox and the wrapper stay unchecked.
                                return@setOnClickListener
                            }
                        } ?: return@setOnClickListener
                    }

                    // Keeps wrapper.isSelected equal to the checkbox, so a later bind of the same
                    // wrapper shows the same check state.
                    checkBox.isChecked = !checkBox.isChecked
                    wrapper.isSelected = checkBox.isChecked
                } else {
                    callback?.onRoomClick(roomId)
                }
            }
        } ?: run {
            avatar.setImageDrawable(null)
            name.text = null
            checkBox.isChecked = false
            checkBox.visibility = View.GONE
            itemView.setOnClickListener(null)
        }
    }

    interface RoomSelectionCallback {
        /**
         * 该房间是否可以进行选择
         */
        fun canCheck(roomId: String): Boolean

        /**
         * 当房间选择框取消勾选
         */
        fun onRoomUnchecked(roomId: String)

        /**
         * 当房间被点击了
         */
        fun onRoomClick(roomId: String)
    }
}
