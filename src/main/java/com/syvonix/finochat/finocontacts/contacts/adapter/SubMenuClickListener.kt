/*
 * Opens a group's submenu link in WebViewActivity from the adapter's activity; a null url becomes
 * an empty string, though the adapter attaches this listener only when the url is non-blank.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.view.View
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.model.db.SubMenu
import com.syvonix.finochat.modules.common.WebViewActivity

internal class SubMenuClickListener(
    private val submenu: SubMenu,
    private val adapter: ContactsListAdapter,
    isExpanded: Boolean,
    wrapper: ContactGroupWrapper
) : View.OnClickListener {
    override fun onClick(v: View) {
        WebViewActivity.start(adapter.getActivity(), submenu.url.orEmpty())
    }
}
