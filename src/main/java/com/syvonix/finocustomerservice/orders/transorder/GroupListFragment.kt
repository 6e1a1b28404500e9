/*
 * Shows the online groups in a list and lets the user toggle which ones are selected. The
 * selection goes through the TurnOrderViewModel of the host activity, so the activity and its
 * other fragments see the same state. onViewCreated builds the adapter and subscribes to
 * groupsSubject, which replaces the adapter's data on each emission. onResume redraws the rows, so
 * groupAdapter must already be set by onViewCreated.
 */
package com.syvonix.finocustomerservice.orders.transorder

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.GroupOnline
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class GroupListFragment : BaseFragment() {

    private lateinit var groupAdapter: BaseAdapter<GroupOnline>

    /**
     * Scoped to the activity, not this fragment, so selections are shared. activity!! throws if
     * the fragment is detached when this lazy value is first read.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(TurnOrderViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row so that selection changes made while this fragment was not visible
        // show up.
        groupAdapter.notifyDataSetChanged()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_group)
            .apply {
                layoutManager =
                    LinearLayoutManager(context)
                addItemDecoration(
                    dividerItemDecoration(
                        context
                    )
                )
                adapter =
                    BaseAdapter<GroupOnline>().apply {
                        // Each row inflates item_group into a GroupViewHolder and binds it with
                        // the shared view model. A click toggles that group's selection in the
                        // view model, not in the adapter.
                        item(
                            R.layout.item_group,
                            ::GroupViewHolder,
                            { data: GroupOnline, _: Int ->
                                bind(
                                    this@GroupListFragment,
                                    data,
                                    viewModel
                                )
                            },
                            { data: GroupOnline, _: Int ->
                                toggleSelection(data, viewModel)
                            }
                        )
                    }.also {
                        groupAdapter = it
                    }
            }


        // The subscription is tied to this fragment's lifecycle and is also registered for
        // disposal on destroy.
        viewModel.groupsSubject.bindToLifecycle(this).subscribe {
            groupAdapter.setData(it)
        }.apply {
            onDestroyDisposer.add(this)
        }


    }


}
