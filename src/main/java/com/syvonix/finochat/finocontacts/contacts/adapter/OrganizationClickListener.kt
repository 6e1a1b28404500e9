/*
 * Opens the organization screen for a branch row in browse mode through OrganizationActivity's
 * launcher, using the adapter's activity; uid, type and title are asserted non-null when the row
 * is clicked.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.view.View
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity
import com.syvonix.finochat.model.db.Organization

internal class OrganizationClickListener(
    private val uid: String?,
    private val type: String?,
    private val title: String?,
    private val adapter: ContactsListAdapter,
    organization: Organization,
    holder: ContactsViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        OrganizationActivity.LAUNCHER.startWithType(adapter.getActivity(), uid!!, type!!, title!!)
    }
}
