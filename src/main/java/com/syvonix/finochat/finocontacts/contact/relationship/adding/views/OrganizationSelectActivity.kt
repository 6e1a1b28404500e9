/*
 * Lists the federation organizations other than the user's own, sorted by first letter, with
 * sticky letter headers and an alphabet sidebar, and returns the tapped organization to the
 * caller. The config list is fetched inside lifecycleScope. If the fetch fails, a toast is shown
 * and the list stays empty. The result is returned through setResult under the "selected" extra,
 * the same key used to read the caller's current choice. The wrapped list organizations drives the
 * adapter rows, the header text, the header ids and the sidebar jumps, so all four depend on the
 * same index order.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.headerAdapter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.P2pApiProvider
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationConfig
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationConfigWrapper
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import kotlinx.android.synthetic.main.finocontacts_activity_organization_select.*
import kotlinx.android.synthetic.main.item_orgazination.view.*
import kotlinx.coroutines.launch

import org.jetbrains.anko.dip
import retrofit2.HttpException

class OrganizationSelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_organization_select)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The caller's current choice only fills the label above the list; it does not filter or
        // mark any row.
        val selected: FederationConfig? = intent.getParcelableExtra("selected")
        if (selected != null) {
            tvSelectedOrganization.text = selected.name
        }
        lifecycleScope.launch {
            val configs = try {
                P2pApiProvider.getApi().getFederationConfigs()
            } catch (e: Exception) {
                Log.e("OrganizationSelectActivity", "federationConfig", e)
                // For failures that are not HTTP errors, code is null and the toast shows the
                // message with no number.
                val code = (e as? HttpException)?.code()
                Toast.makeText(this@OrganizationSelectActivity, "网络异常${code ?: ""}", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Leave out the organization the current user belongs to
            val organizations = configs.config
                .filter {
                    // The user's domain is the part of the user id after the first colon; for
                    // example "@user:host.test" gives "host.test", so that organization is left
                    // out.
                    val currentSession = ServiceFactory.getInstance().sessionManager.currentSession
                    it.domain != currentSession!!.myUserId.substringAfter(":")
                }
                .map { FederationConfigWrapper(it) }
                .sortedBy { it.firstLetter }
            rvOrganization.apply {
                addItemDecoration(dividerItemDecoration(context, margin = context.dip(32)))
                addItemDecoration(ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(headerAdapter(R.layout.header_organization,
                    { holder, position -> (holder.itemView as TextView).text = organizations[position].firstLetter },
                    { position -> organizations[position].firstLetter.hashCode().toLong() })))
                val listAdapter = BaseListAdapter<FederationConfig>(DiffItemCallback())
                listAdapter.item(R.layout.item_orgazination, { holder, data, _ ->
                    holder.itemView.tvName.text = data.name
                }, onClick = { _, data, _ ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("selected", data))
                    finish()
                })
                // The adapter receives the unwrapped configs in the same order, so adapter
                // position i matches organizations[i] in the header callbacks.
                listAdapter.submitList(organizations.map { it.config })
                adapter = listAdapter
            }
            sidebar.setTextView(dialog)
            organizations.forEach { sidebar.add(it.firstLetter) }
            sidebar.setSorted(true)
            sidebar.invalidate()
            // Scrolls to the first organization whose initial matches the touched letter. With
            // initials [A, A, B], touching "B" puts position 2 at the top. If no organization
            // matches, the list does not move.
            sidebar.setOnTouchingLetterChangedListener { s ->
                organizations.indexOfFirst { it.firstLetter[0] == s[0] }
                    .takeIf { it >= 0 }
                    ?.let { (rvOrganization.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0) }
            }
        }
    }
}
