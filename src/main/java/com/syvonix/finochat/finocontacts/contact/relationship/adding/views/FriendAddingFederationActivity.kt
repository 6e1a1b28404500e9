/*
 * Lets the user pick an organization, search its users, and open a user's info screen by tapping a
 * match. The chosen organization comes back from OrganizationSelectActivity through
 * onActivityResult into the view model's selectedConfig. That value updates the labels and decides
 * whether the input can take focus. Typed text reaches viewModel.search after 500 ms without
 * typing or on search action id 3. Each searchResults value rebuilds the list, its empty state and
 * the organization panel, and errorMessage values appear as toasts.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.components.view.showStatus
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.relationship.adding.model.FederationSearchUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.IFriendInfoManager
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.finocontacts_activity_friend_adding_federation.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class FriendAddingFederationActivity : BaseActivity() {

    private val viewModel: FederationSearchViewModel by lazy {
        ViewModelProviders.of(this).get(FederationSearchViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used when launching OrganizationSelectActivity below, and a
        // cancelled pick is ignored, so the previous choice stays.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            viewModel.selectedConfig.value = data?.getParcelableExtra("selected")
            // Clearing results after a new pick drops matches from the previous organization,
            // which also makes the organization panel visible again.
            viewModel.searchResults.value = null
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_adding_federation)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel.selectedConfig.observeOpt {
            findViewById<TextView>(R.id.tvOrganizationName).text = it?.name ?: "选择机构"
            findViewById<TextView>(R.id.tvSelectedOrganization).text = it?.name ?: "请先选择机构"

            // With no organization chosen the input cannot take focus, so no search text can be
            // typed until one is picked.
            etInput.isFocusable = it != null
            etInput.isFocusableInTouchMode = it != null
            if (it != null) {
                etInput.requestFocus()
            }
        }

        tvOrganizationName.setOnClickListener {
            // Passes the current choice as the "selected" extra with request code 1, matching the
            // check in onActivityResult.
            AnkoInternals.internalStartActivityForResult(
                this,
                OrganizationSelectActivity::class.java,
                1,
                arrayOf("selected" to viewModel.selectedConfig.value)
            )
        }

        // Typing "abc" quickly sends a single search for "abc" 500 ms after the last key instead
        // of three searches, and bindToLifecycle ends the subscription with the activity.
        etInput.textChanges().bindToLifecycle(this)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewModel.search(it.toString()) }

        // Returning true consumes every editor action, but only action id 3 searches at once,
        // without waiting for the debounce.
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == 3) {
                viewModel.search(etInput.text.toString())
            }
            true
        }

        val statusLayout = StatusLayoutManager.Builder(rvResult)
            .setEmptyLayout(emptyLayout(this, R.drawable.sdk_message_addfriend_blank, "未找到该用户"))
            .build()
        viewModel.searchResults.observeOpt {
            // The empty layout shows only when there is input text and no results, so an empty
            // input leaves a blank list rather than the empty message.
            statusLayout.showStatus(etInput.text!!.isNotEmpty() && it.isNullOrEmpty(), false)

            llOrganization.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            // This observer runs on each emission, so the divider is added only the first time to
            // avoid stacking decorations.
            if (rvResult.itemDecorationCount == 0) {
                rvResult.addItemDecoration(dividerItemDecoration(rvResult.context))
            }
            // A new adapter with the row binder and click handler is built and attached for every
            // result set.
            val adapter = BaseListAdapter(DiffItemCallback<FederationSearchUser>())
            // A tap resolves IFriendInfoManager through ARouter and opens its screen with the
            // tapped user's id and name.
            adapter.item(R.layout.item_search_fedearation, SearchUserBinder, onClick = { _, data, _ ->
                ARouter.getInstance()
                    .navigation(IFriendInfoManager::class.java)
                    .toActivity(rvResult.context, data.id, data.name)
            })
            adapter.submitList(it ?: emptyList())
            rvResult.adapter = adapter
        }

        viewModel.errorMessage.observe {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }
}
