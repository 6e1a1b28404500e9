/*
 * Keeps an ordered list of room ids for a RecyclerView, with one avatar row per id, and reports a
 * tapped row's id to an optional listener. Callers change the list through the update, add, remove
 * and clear methods, and each sends the matching change notification.
 */
package com.syvonix.finochatmessage.roomdetail.avatar

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.roomdetail.avatar.holder.RoomAvatarViewHolder
import org.gallarel.androidsdk.MXSession

class RoomAvatarAdapter(private val activity: Activity, private val session: MXSession) :
    RecyclerView.Adapter<RoomAvatarViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    val roomIds = arrayListOf<String>()

    interface OnRoomClickListener {
        fun onRoomClick(roomId: String)
    }

    var listener: OnRoomClickListener? = null

    fun getRoomCount(): Int = roomIds.size

    fun clearRooms() {
        // Skips the redraw when the list is already empty.
        if (roomIds.isNotEmpty()) {
            roomIds.clear()
            notifyDataSetChanged()
        }
    }

    fun updateRooms(roomIdList: List<String>, clear: Boolean) {
        if (clear) {
            roomIds.clear()
        }
        // Appends without checking for ids already in the list; only addRoom filters duplicates.
        roomIds.addAll(roomIdList)
        notifyDataSetChanged()
    }

    fun addRoom(roomId: String) {
        if (!roomIds.contains(roomId)) {
            roomIds.add(roomId)
            // The new id is always last, so its position is size - 1.
            notifyItemInserted(roomIds.size - 1)
        }
    }

    fun removeRoom(roomId: String) {
        val index = roomIds.indexOf(roomId)
        if (index != -1) {
            roomIds.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun onBindViewHolder(holder: RoomAvatarViewHolder, position: Int) {
        val roomId = roomIds[position]
        holder.loadAvatar(session, roomId)
        holder.itemView.setOnClickListener {
            // Taps do nothing while listener is null.
            listener?.onRoomClick(roomId)
        }
    }

    override fun getItemCount(): Int = roomIds.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomAvatarViewHolder {
        val view = inflater.inflate(R.layout.item_room_detail_avatar, parent, false)
        return RoomAvatarViewHolder(view)
    }

}
