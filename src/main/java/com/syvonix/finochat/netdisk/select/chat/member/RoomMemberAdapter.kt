/*
 * Feeds room members into a RecyclerView of checkable rows grouped by first letter. setMembers
 * replaces the backing list and redraws. Each bind scans the list to decide whether the row opens
 * or closes a letter section, so members sharing a letter are expected to sit together. The
 * adapter is every holder's check listener and forwards changes by user id to the listener from
 * setListener.
 */
package com.syvonix.finochat.netdisk.select.chat.member

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.select.chat.member.holder.MemberViewHolder

class RoomMemberAdapter(context: Context) : RecyclerView.Adapter<MemberViewHolder>(), MemberViewHolder.OnItemCheckListener {

    /**
     * Public and mutable: callers see the same wrappers the adapter binds, including each
     * isSelected flag.
     */
    val members: MutableList<RoomMemberWrapper> = mutableListOf()
    private var listener: OnMemberSelectListener? = null
    private val inflaterLazy = lazy { LayoutInflater.from(context) }

    fun setMembers(members: List<RoomMemberWrapper>) {
        this.members.clear()
        this.members.addAll(members)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnMemberSelectListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val v: View = inflaterLazy.value.inflate(R.layout.fc_item_room_member, parent, false)
        return MemberViewHolder(v).also { it.setListener(this) }
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(members[position], isSectionStart(position), isLastInSection(position))
    }

    /**
     * Returns the character code of the member's first letter as stored, or -1 past the end.
     * isSectionStart passes this code to findSectionStart.
     */
    fun getSectionLetterAt(position: Int): Int {
        if (members.isEmpty() || position >= members.size) {
            return -1
        } else {
            val member = members[position]
            return member.firstLetter[0].toInt()
        }
    }

    fun findSectionStart(sectionLetter: Int): Int{
        if (members.isEmpty())
            return -1

        for (i in 0 until members.size){
            val member = members[i]
            // The scan runs from the top, so the first match wins. With letters A, A, B, code 65
            // gives 0 and code 66 gives 2.
            if (member.firstLetter.toUpperCase()[0].toInt() == sectionLetter)
                return i
        }

        return -1
    }

    fun selectAll() {
        members.forEach { member ->
            member.isSelected = true
        }
        notifyDataSetChanged()
    }

    fun deselectAll() {
        members.forEach { member ->
            member.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * With letters A, A, B, position 1 is last in its section because position 2 starts the B
     * section.
     */
    private fun isLastInSection(position: Int): Boolean {
        if (position >= members.size - 1)
            return false

        return !isSectionStart(position + 1)
    }

    // A position starts a section when it is the first member sharing its first letter
    private fun isSectionStart(position: Int): Boolean {
        val sectionLetter = getSectionLetterAt(position)
        val sectionStart = findSectionStart(sectionLetter)
        return position == sectionStart
    }


    override fun onSelectionChanged(userId: String, selected: Boolean) {
        listener?.onSelectChanged(userId, selected)
    }

    interface OnMemberSelectListener {
        fun onSelectChanged(userId: String, selected: Boolean)
    }
}
