/*
 * Shows the online staff held by a view model shared with the host activity as a list with sticky
 * letter headers and a letter side bar. Each emission of staffsSubject is sorted by name with
 * HanZiComparator, stripped of the current user, stored in data, handed to the adapter and used to
 * rebuild the side bar. Touching a letter searches data for the first matching name and scrolls
 * the list there. The group headers read the same items back from the adapter, so rows, headers
 * and side bar all follow one order.
 */
package com.syvonix.finocustomerservice.orders.transorder

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finocustomerservice.R
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.model.StaffOnline
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class StaffFragment : BaseFragment() {


    /**
     * Scoped to the activity through activity!!, so every fragment in that activity gets the same
     * TurnOrderViewModel; first access needs the fragment to be attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(TurnOrderViewModel::class.java)
    }

    companion object {

    }

    /**
     * Set on each emission of staffsSubject and read by the letter listener, so its indices match
     * the adapter's rows.
     */
    private lateinit var data: List<StaffOnline>

    /**
     * Assigned in onViewCreated; onResume and GroupHeaderAdapter read it afterwards.
     */
    private lateinit var mPersonAdapter: BaseAdapter<StaffOnline>

    /**
     * Uppercased first letter of the name's spelling. The side bar, the group headers and the
     * letter jump all use it, so they agree. An empty spelling gives an empty initial.
     */
    private fun getSpellingInitial(name: String): String {
        return CharacterParser.getInstance().getSpelling(name).take(1).toUpperCase()
    }

    /**
     * Adds one side bar entry per entry with a non-empty name, in list order. An empty list
     * returns early and leaves the previous letters in place.
     */
    private fun updateSideBar(list: List<StaffOnline>) {
        if (list.isEmpty()) {
            return
        }
        val sideBar = requireView().findViewById<SideBar>(R.id.sidebar)
        sideBar.clear()
        list.filter {
            it.name.isNotEmpty()
        }.map {
            getSpellingInitial(it.name)
        }.forEach {
            // The initial has at most one character, so this passes only uppercase Latin letters;
            // digits and symbols become "#".
            if (it.contains(Regex("[A-Z]"))) {
                sideBar.add(it)
            } else {
                sideBar.add("#")
            }
        }
        sideBar.invalidate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_person, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the rows, whose bind step reads the shared view model, when the fragment comes
        // back into view.
        mPersonAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvPerson = requireView().findViewById<RecyclerView>(R.id.rv_person)
        rvPerson.layoutManager = LinearLayoutManager(rvPerson.context)
        rvPerson.addItemDecoration(rvPerson.context.dividerItemDecoration())
        // Rows whose getHeaderId values are equal share one sticky header.
        rvPerson.addItemDecoration(ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(GroupHeaderAdapter()))
        val adapter = BaseAdapter<StaffOnline>()
        // The first lambda binds a row from its item and the view model; the second passes the
        // item to toggleSelection.
        adapter.item(R.layout.item_person, ::StaffViewHolder,
            { data: StaffOnline, _: Int ->
                bind(data, viewModel)
            }, { data: StaffOnline, _: Int ->
                toggleSelection(data, viewModel)
            }
        )
        rvPerson.adapter = adapter
        mPersonAdapter = adapter
        val sideBar = requireView().findViewById<SideBar>(R.id.sidebar)
        val dialog = requireView().findViewById<TextView>(R.id.tv_dialog)
        sideBar.setTextView(dialog)
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String) {
                // For letter "L", this gives the index of the first item whose spelling starts
                // with l; "#" matches the first named item whose initial is not A-Z.
                val showPosition = data.indexOfFirst {
                    val initial = getSpellingInitial(it.name)
                    if (letter == "#") it.name.isNotEmpty() && !initial.contains(Regex("[A-Z]")) else initial == letter
                }
                Log.i("StaffFragment", showPosition.toString())
                val rvPerson = requireView().findViewById<RecyclerView>(R.id.rv_person)
                val layoutManager = rvPerson.layoutManager
                layoutManager!!.scrollToPosition(showPosition)
            }
        })
        // Bound to the fragment lifecycle and kept in onDestroyDisposer; each emission replaces
        // data completely.
        onDestroyDisposer.add(viewModel.staffsSubject.bindToLifecycle(this)
                .subscribe { staffsOnline ->
                    // Sorted by pinyin, without the current user
                    data = staffsOnline.sortedWith(compareBy<StaffOnline, String>(HanZiComparator()) {
                        it.name
                    }).filter {
                        // Needs a current session, because of the !!.
                        it.userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                    }
                    mPersonAdapter.setData(data)
                    updateSideBar(data)
                })
    }

    inner class GroupHeaderAdapter : ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<BaseAdapter.ViewHolder> {
        override fun onBindHeaderViewHolder(viewHolder: BaseAdapter.ViewHolder, position: Int) {
            // The position indexes the adapter's items, so it uses the same sorted, filtered order
            // as data.
            val user = mPersonAdapter.getItem(position)
            (viewHolder.itemView as TextView).text = getSpellingInitial(user.name)
        }

        override fun getHeaderId(position: Int): Long {
            val user = mPersonAdapter.getItem(position)
            // Each initial gives one id, so a run of names that start with the same letter gets
            // one header.
            return getSpellingInitial(user.name).hashCode().toLong()
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_detail_header, parent, false))
        }

    }

}
