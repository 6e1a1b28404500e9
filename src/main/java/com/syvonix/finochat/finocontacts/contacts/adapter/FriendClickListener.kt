/*
 * Passes a friend row tapped in single-select mode to the adapter's callback, with the friend's id
 * and the name already resolved for display rather than the stored remark.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.view.View
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder
import com.syvonix.finochat.model.db.Friend

internal class FriendClickListener(
    private val displayName: String,
    private val adapter: ContactsListAdapter,
    private val friend: Friend,
    holder: ContactsViewHolder,
    view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.getCallback().onClicked(friend.toFcid, displayName)
    }
}
