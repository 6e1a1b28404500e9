/*
 * Click handler for organization branch rows when the adapter is not in browse mode; it builds an
 * OrganizationFragment for the branch and hands it to the adapter's callback to push.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.view.View
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment
import com.syvonix.finochat.model.db.Organization

internal class ContactsFragmentClickListener(
    private val uid: String?,
    private val type: String?,
    private val title: String?,
    private val adapter: ContactsListAdapter,
    organization: Organization,
    holder: ContactsViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // type and title are asserted non-null here, and the adapter's stranger and self selection
        // flags are carried into the pushed fragment.
        val fragment = OrganizationFragment.newInstanceWithId(uid, type!!, title!!, adapter.isStrangerSelectable(), adapter.isMeSelectable())
        adapter.getCallback().pushFragment(fragment)
    }
}
