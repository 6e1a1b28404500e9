/*
 * Lists tag users grouped into sections by first letter, keeping a mutable list of wrappers that
 * `updateWrappers` replaces wholesale. When an item is bound, the adapter works out whether it
 * opens its section and whether it closes it. It does this by scanning for the first position
 * whose leading character code matches, so items sharing a letter must be contiguous.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.preview.model.TagUsersWrapper
import com.syvonix.finochat.finocontacts.contact.tags.preview.model.TagsUsersPreviewViewHolder
import com.syvonix.finochat.modules.base.BaseActivity

class TagsUserPreviewAdapter(
        private val activity: BaseActivity
) : RecyclerView.Adapter<TagsUsersPreviewViewHolder>() {

    private val inflater: LayoutInflater = activity.layoutInflater
    val wrappers = ArrayList<TagUsersWrapper>()

    override fun onBindViewHolder(holder: TagsUsersPreviewViewHolder, position: Int) {
        // For example, with letters A, A, B: position 0 opens a section, position 1 ends one, and
        // position 2 opens one but does not end one, since it is last.
        holder.onBind(
                wrappers[position],
                isFirstOfSection(position),
                isGroupEnd(position)
        )
    }

    // The last item of a letter section: the next item starts a new section.
    private fun isGroupEnd(position: Int) = position < wrappers.size - 1
            && !isFirstOfSection(position + 1)

    // The first item carrying its letter starts the section.
    private fun isFirstOfSection(position: Int): Boolean =
            position == findPositionOfLetter(sectionLetterAt(position))

    override fun getItemCount(): Int = wrappers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsUsersPreviewViewHolder {
        return TagsUsersPreviewViewHolder(inflater.inflate(R.layout.finocontacts_item_tag_user_preview, parent, false))
    }
    /**
     * Returns -1 when the position is past the end; otherwise it returns the character code of the
     * first character of `firstLetter`.
     */
    fun sectionLetterAt(position: Int): Int {
        return if (wrappers.isEmpty() || position >= wrappers.size) {
            -1
        } else {
            wrappers[position].firstLetter[0].toInt()
        }
    }

    /**
     * Outside edits to the public `wrappers` list also need a notify call to show up.
     */
    fun updateWrappers(data: List<TagUsersWrapper>) {
        wrappers.run {
            clear()
            addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * This is a linear scan from the start, so each bind costs O(n). Each `firstLetter` is
     * uppercased before comparing, and -1 means no match.
     */
    fun findPositionOfLetter(letter: Int): Int {
        if (wrappers.isEmpty()) {
            return -1
        }

        for (index in 0 until itemCount) {
            val firstLetter = wrappers[index].firstLetter.toUpperCase()
            if (firstLetter[0].toInt() == letter) {
                return index
            }
        }
        return -1
    }
}
