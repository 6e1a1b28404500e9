/*
 * Binds FriendWrapper rows and groups them into sections by the first character of firstLetter. A
 * row is a section header when it is the first row in the list with that character, and it ends
 * its section when the row after it is a header or it is the last row. Both flags are worked out
 * again by scanning the list on each bind.
 */
package com.syvonix.finochat.finocontacts.tags.manager.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.model.FriendWrapper
import com.syvonix.finochat.finocontacts.contact.tags.manager.model.TagsManagerViewHolder

class TagsManagerAdapter(
    private val activity: Activity
) : RecyclerView.Adapter<TagsManagerViewHolder>() {

    private val friends = mutableListOf<FriendWrapper>()

    /**
     * Returns the character code of firstLetter's first character, or -1 past the end; an empty
     * firstLetter would throw here.
     */
    private fun getLetterAt(i: Int): Int {
        return if (friends.isEmpty() || i >= friends.size)
            -1
        else
            friends[i].firstLetter[0].code
    }

    // True when the next item belongs to the same section
    private fun isSectionEnd(i: Int): Boolean {
        // Always false for the last row; letters A, A, B give true at 0 and false at 1 and 2.
        return i < friends.size - 1 && !isSectionHeader(i + 1)
    }

    /**
     * With letters A, A, B, positions 0 and 2 are headers and position 1 is not.
     */
    private fun isSectionHeader(i: Int): Boolean {
        return i == getPositionForSection(getLetterAt(i))
    }

    /**
     * A linear scan that uppercases each first character and returns the first index whose code
     * equals section, or -1 when none matches or the list is empty.
     */
    fun getPositionForSection(section: Int): Int {
        if (friends.isEmpty()) {
            return -1
        }
        for (i in 0 until friends.size) {
            val sortStr = friends[i].firstLetter
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.code == section) {
                return i
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: TagsManagerViewHolder, position: Int) {
        holder.onBind(friends[position], isSectionHeader(position), isSectionEnd(position), activity)
    }

    /**
     * Copies the entries into the adapter's own list and redraws every row.
     */
    fun setFriends(friends: List<FriendWrapper>) {
        this.friends.clear()
        this.friends.addAll(friends)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsManagerViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.finocontacts_item_tag_manager, parent, false)
        return TagsManagerViewHolder(view)
    }

}
