/*
 * Shows one category of contact tags in a flow layout, picking custom tags, system tags or both
 * from the fragment's arguments. Once the view exists it creates the adapter, fetches all tags for
 * the current user, and hands the chosen list to the adapter. While the view lives it listens on
 * RxBus for AdvancedModeNotify and reapplies the adapter's mode filter. It does the same when it
 * becomes visible and the host's mode is non-zero. In the combined view it also posts the number
 * of distinct tagged members as an AdvancedFilterLimitRefresh.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.tags.advanced.pager.TagPreviewFlowAdapter
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedModeNotify
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.zhy.view.flowlayout.TagFlowLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class TagTypesFragment : BaseFragment() {

    companion object {
        /**
         * Builds the arguments Bundle; the two keys must match the ones the lazy properties read
         * back.
         */
        fun createArguments(value: String, isStrangerSelectable: Boolean) = Bundle().apply {
            putString("TYPE", value)
            putBoolean("EXTRA_STRANGLE_SELECTABLE", isStrangerSelectable)
        }
    }

    private var adapter: TagPreviewFlowAdapter? = null
    private val type
            by lazy {
                // Falls back to "TYPE_SYSTEM" when the key is absent, but is null when there are
                // no arguments at all, and then no branch of applyTags matches.
                arguments?.getString("TYPE", "TYPE_SYSTEM")
            }

    private val isStrangerSelectable
            by lazy {
                // Defaults to true both when the key is missing and when there are no arguments.
                arguments?.getBoolean("EXTRA_STRANGLE_SELECTABLE", true) ?: true
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finocontacts_fragment_adv_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be created before loadTags runs, because applyTags dereferences it with
        // !!; activity!! requires the fragment to be attached.
        adapter = TagPreviewFlowAdapter(this.activity!!, type)
        val flowLayoutAll: TagFlowLayout = view.findViewById(R.id.flowLayoutAll)
        flowLayoutAll.adapter = adapter
        loadTags()
        // The subscription ends at DESTROY_VIEW, so a recreated view does not stack extra
        // listeners.
        RxBus
                .asObservable()
                .filter { it is AdvancedModeNotify }
                .cast(AdvancedModeNotify::class.java)
                .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    adapter?.applyModeFilter()
                }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The cast requires the host activity to implement AdvancedFilterCallback; mode 0 leaves
        // the adapter unfiltered.
        if (isVisibleToUser
                && activity != null
                && (activity as AdvancedFilterCallback).getMode() != 0) {
            adapter?.applyModeFilter()
        }
    }


    private fun loadTags() {
        val api = ContactsApiProvider.api
        // Requires an active session, since currentSession!! throws when there is none.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        api.getAllTags(userId)
                .bindToLifecycle(this)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            applyTags(it)
                        },
                        {
                            // Failures are only logged, so the adapter keeps whatever tags it
                            // already had.
                            Log.e("TagsTypesFragment", it.localizedMessage)
                        })
    }

    private fun applyTags(tags: AllTags?) {
        // A null response is ignored.
        tags ?: return
        when (type) {
            "TYPE_CUST" ->
                tags.cust?.let {
                    adapter!!.setTags(it)
                }
            "TYPE_SYSTEM" ->
                tags.sys?.let {
                    adapter!!.setTags(it)
                }
            "TYPE_ALL" -> {
                // Custom tags come first, and system tags are added only when strangers are
                // selectable.
                val all = ArrayList<TagResult>()
                tags.cust?.let {
                    all.addAll(it)
                }
                if (isStrangerSelectable) {
                    tags.sys?.let {
                        all.addAll(it)
                    }
                }
                adapter?.setTags(all)
                // Merges every tag's member list and removes duplicates by equality, so tags
                // holding [a, b] and [b, c] count 3 members, not 4.
                val set = all.flatMap {
                    it.result ?: emptyList()
                }.toSet()
                RxBus.post(AdvancedFilterLimitRefresh(set.size))
            }
            else -> {
            }
        }
    }
}
