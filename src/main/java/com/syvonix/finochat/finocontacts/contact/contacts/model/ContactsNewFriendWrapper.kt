/*
 * Marks a contact-list group entry as the new-friend group. It carries the badge count and the
 * invited room summary, and a click listener that opens the invited-conversations route.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model

import android.content.Context
import android.view.View

import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.modules.common.FragmentContainerActivity

import org.gallarel.androidsdk.data.RoomSummary

class ContactsNewFriendWrapper(context: Context, var badgeCount: Int = 0, val summary: RoomSummary) :
    ContactGroupWrapper() {

    init {
        groupType = "GROUP_NEW_FRIEND_TRUE"
        // The listener keeps the constructor's context for as long as the wrapper lives.
        listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                FragmentContainerActivity.startRoute(
                    context,
                    "/finoconversation/invitedConversationsFragment",
                    "新的会话"
                )
            }
        }
    }
}
