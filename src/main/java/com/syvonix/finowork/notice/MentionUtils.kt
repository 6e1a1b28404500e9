/*
 * Finds who the user may be mentioning while typing and shows them. filterMentionUsers picks
 * candidates from the cursor position and the nearest @ before it. bindMentionList shows the
 * result in a RecyclerView, where a row click reports the choice and hides the list.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.components.recyclerview.item
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finowork.R
import com.syvonix.finowork.model.AtUser
import com.syvonix.finowork.model.NoticeUser
import org.jetbrains.anko.dip

fun filterMentionUsers(editText: EditText, str: CharSequence, users: List<NoticeUser>, includeAll: Boolean): List<AtUser> {
    val selectionEnd = editText.selectionEnd
    val textBeforeCursor = if (selectionEnd > 0) str.subSequence(selectionEnd - 1, selectionEnd).toString() else null
    // This is the later of the last half-width or full-width @ at or before the cursor, or -1 if
    // there is neither; with the cursor at 0 both searches start at -1 and give -1.
    val lastAtSign = maxOf(str.lastIndexOf("@", selectionEnd - 1), str.lastIndexOf("＠", selectionEnd - 1))
    val atAllUsers = if (includeAll) listOf(AtUser("@all", "所有人", "", "syr")) else emptyList()
    val atUsers =
        users.filter { !it.fcid.isMe() }.map { AtUser(it.fcid, it.name, it.avatar, CharacterParser.getInstance().getSpellingPrefix(it.name)) }
    val atUserList = atAllUsers + atUsers
    return if (str.isNotEmpty()) {
        if (textBeforeCursor == "@" || textBeforeCursor == "＠") {
            atUserList
        } else if (lastAtSign != -1 && selectionEnd - lastAtSign < 10) {
            val mentionName = str.subSequence(lastAtSign + 1, selectionEnd).toString()
            atUserList.filter { it.name.contains(mentionName) || it.firstLetter.contains(mentionName) }
        } else {
            emptyList()
        }
    } else {
        emptyList()
    }
}

fun bindMentionList(rvList: RecyclerView, user: List<AtUser>, onSelect: (AtUser) -> Unit) {
    if (user.isEmpty()) {
        rvList.visibility = View.GONE
    } else {
        rvList.visibility = View.VISIBLE
        rvList.layoutManager = LinearLayoutManager(rvList.context)
        // This is checked so that repeated calls do not stack dividers; the layout manager and
        // adapter are replaced on each call.
        if (rvList.itemDecorationCount == 0) {
            rvList.addItemDecoration(dividerItemDecoration(rvList.context, margin = rvList.context.dip(51)))
        }
        val adapter = BaseListAdapter(DiffItemCallback<AtUser>())
        // A row click reports the entry first and then hides the list.
        adapter.item(R.layout.item_user, MentionItemBinder, clickTo = { data, _ ->
            onSelect(data)
            rvList.visibility = View.GONE
        })
        adapter.submitList(user)
        rvList.adapter = adapter
    }
}

// The detail screen's forms: the candidates for the text of this field, the list they show in.
fun EditText.filterAtUsers(str: CharSequence, users: List<NoticeUser>, includeAll: Boolean) = filterMentionUsers(this, str, users, includeAll)

fun RecyclerView.filterAt(user: List<AtUser>, onSelect: (AtUser) -> Unit) = bindMentionList(this, user, onSelect)
