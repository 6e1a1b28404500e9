/*
 * Shows the staff of one online group in a list with sticky headers, using a group passed in the
 * launching intent. onCreate sets up the list and requests the group's staff, sorts them with
 * available staff first and then by name, and hands them to the adapter. The header adapter reads
 * the same sorted data, so every header id and count depends on that ordering. staffList is
 * assigned before setData, and before that the adapter is empty, so no header is bound while
 * staffList is still uninitialized.
 */
package com.syvonix.finocustomerservice.orders.transorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.GroupOnline
import com.syvonix.finocustomerservice.model.StaffOnline
import kotlinx.android.synthetic.main.activity_group_details.*
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class GroupDetailsActivity : BaseActivity(){

    /**
     * Read lazily on first access from the extra keyed "groupOnline".
     */
    private val groupOnline by lazy {
        intent.getParcelableExtra<GroupOnline>("groupOnline")
    }

    private lateinit var staffList: List<StaffOnline>

    private lateinit var adapter: BaseAdapter<StaffOnline>

    /**
     * Negating availability puts available staff first, because false sorts before true: available
     * o1 against unavailable o2 compares false with true and gives a negative result.
     */
    private class AvailabilityComparator : Comparator<StaffOnline> {
        override fun compare(o1: StaffOnline, o2: StaffOnline): Int {
            return compareValues(!(o1.available), !(o2.available))
        }
    }

    /**
     * The name step casts both items to StaffOnline, so T must be StaffOnline in practice.
     */
    private class ChainedComparator<T>(
            private val first: Comparator<T>,
            private val second: Comparator<String>
    ) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val result = first.compare(o1, o2)
            // The name comparator runs only when the first comparator reports a tie.
            return if (result == 0) second.compare(
                    (o1 as StaffOnline).name,
                    (o2 as StaffOnline).name
            )
            else result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_details)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // For example, a group named Sales with total 12 shows the title "Sales(12)".
        title = "${groupOnline.name}(${groupOnline.total})"

        recyclerview.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))
            addItemDecoration(ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(GroupHeaderAdapter()))
        }

        adapter = BaseAdapter<StaffOnline>().apply {
            item(R.layout.item_group_detail, ViewHolderFactory, StaffItemBinder)
        }
        recyclerview.adapter = adapter

        // The subscription is bound to the activity lifecycle and also held in onDestroyDisposer,
        // so its result is not delivered after the screen is gone.
        onDestroyDisposer.add(providePosterApi().groupOnline(groupOnline.groupId).asyncIO().bindToLifecycle(this)
                .subscribe({
                    // Available staff first, then ordered by name
                    staffList =
                            it.staffInfo.sortedWith(ChainedComparator(AvailabilityComparator(), HanZiComparator()))

                    // staffList is assigned on the line before this one, because the header binder
                    // reads it once rows exist.
                    adapter.setData(staffList)
                },{
                    // On failure the list stays empty and only a log entry is written.
                    Log.e("GroupDetailsActivity","getGroupStaff",it)
                }))

    }

    inner class GroupHeaderAdapter : ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<BaseAdapter.ViewHolder> {
        override fun getHeaderId(position: Int): Long {
            // Because the list is sorted with available staff first, ids 1 and then 0 form two
            // contiguous runs, giving one header per run.
            return if (adapter.getItem(position).available) 1 else 0
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_detail_header, parent, false)
            return BaseAdapter.ViewHolder(view)
        }

        override fun onBindHeaderViewHolder(viewholder: BaseAdapter.ViewHolder, i: Int) {
            val data = adapter.getItem(i)

            val view = viewholder.itemView as TextView

            // The count comes from the whole list, not the visible rows: with 3 available staff
            // out of 5, the available header shows 3 and the other header shows 2.
            val number =
                if (data.available) staffList.count { it.available }
                else staffList.count { !it.available }

            val sb = StringBuilder()
            // The availability flag picks one of two label prefixes, and the count is closed with
            // ')'.
            if (data.available) {
                sb.append("接单($number")
            } else {
                sb.append("不接单($number")
            }
            sb.append(')')
            view.text = sb.toString()
        }


    }

    private object ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
        override fun invoke(view: View): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(view)
        }
    }

    /**
     * Binds one row by loading the avatar by user id and showing the staff name.
     */
    private object StaffItemBinder : (BaseAdapter.ViewHolder, StaffOnline, Int) -> Unit {
        override fun invoke(receiver: BaseAdapter.ViewHolder, data: StaffOnline, position: Int) {

            val userId = data.userId

            receiver.itemView.findViewById<ImageView>(R.id.iv_person_avatar).run {
                ImageLoaders.userAvatarLoader().loadByUserId(context, userId, this)
            }
            receiver.itemView.findViewById<TextView>(R.id.tv_group).run {
                text = data.name
            }
        }
    }

    companion object
}
