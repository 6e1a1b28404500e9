/*
 * Lists the organizations under one group and lets the user tick them into a selection kept in an
 * activity-scoped view model. After the view is created, the fragment asks the view model to load
 * groups for the id in its arguments, observes the result, switches between the empty and content
 * layouts and hands the list to the adapter. Each bind rebuilds checkbox state from the shared
 * selection. Tapping a non-leaf row posts it as the selected group for whoever observes it.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.components.recyclerview.item
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel
import com.syvonix.finowork.notice.viewmodel.addItem
import com.syvonix.finowork.notice.viewmodel.removeItem
import kotlinx.android.synthetic.main.fragment_organization.*
import kotlinx.android.synthetic.main.item_notice_organization.view.*

class NoticeOrganizationFragment : BaseFragment() {

    // The cast to a non-null String throws if the argument is absent, on first access inside
    // onViewCreated.
    private val groupId by lazy { arguments?.get("EXTRA_GROUP_ID") as String }

    // Scoped to the activity, so the selection is shared with other fragments of that activity.
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(OrganizationViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_organization, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val statusLayout = me.bakumon.statuslayoutmanager.library.StatusLayoutManager.Builder(rv_organization).run {
            setEmptyLayout(emptyLayout(context!!, R.drawable.empty, "暂无数据"))
            setDefaultLayoutsBackgroundColor(Color.parseColor("#f6f6f6"))
            build()
        }
        rv_organization.layoutManager = LinearLayoutManager(rv_organization.context)
        val adapter = BaseAdapter<NoticeOrganization>().apply {
            item(R.layout.item_notice_organization, ::ViewHolder, { data, _ ->
                itemView.tv_name.text = data.name
                // Posted so the hit rect is read after layout; the change listener is attached
                // here, after the checked state below is set.
                itemView.post {
                    // widen the checkbox's touch area to the right
                    val rect = Rect()
                    itemView.cb_organization.getHitRect(rect)
                    // Extends the touch area 200 pixels to the right of the checkbox's bounds.
                    rect.right += 200
                    (itemView.cb_organization.parent as View).touchDelegate = TouchDelegate(rect, itemView.cb_organization)
                    itemView.cb_organization.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            viewModel.selectedGroups.addItem(data)
                        } else {
                            viewModel.selectedGroups.removeItem(data)
                        }
                    }
                }
                // A recycled holder still carries the listener of its previous item; clearing it
                // stops the next line from adding or removing that old item.
                itemView.cb_organization.setOnCheckedChangeListener(null)
                itemView.cb_organization.isChecked = viewModel.selectedGroups.value.orEmpty().contains(data)
                // The arrow shows only on non-leaf rows, matching the click handler below.
                itemView.iv_organization.visibility = if (data.leaf) View.GONE else View.VISIBLE
            }, onItemClick = { data, _ ->
                if (!data.leaf) {
                    // Leaf rows ignore clicks; postValue delivers on the main thread.
                    viewModel.selectedGroup.postValue(data)
                }
            })
        }

        rv_organization.adapter = adapter

        viewModel.run {
            loadGroups(groupId)
            observe(groups) { data ->
                if (data.isEmpty()) {
                    statusLayout.showEmptyLayout()
                } else {
                    statusLayout.showSuccessLayout()
                }
                // The data is set even when empty, so stale rows are cleared.
                adapter.setData(data)
            }
        }
    }

    companion object {
    }
}
