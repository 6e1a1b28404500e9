/*
 * Renders a chat message whose content parses into groups of list items as a nested vertical list
 * inside the message row. onBind parses the event content and hands the result to a fresh
 * ListAdapter. The adapter maps the first group to a header row and the remaining groups to
 * content rows. When the message carries a url, the adapter adds a trailing footer row. Header and
 * content rows each show up to four items from their group, and the footer opens the url when
 * clicked.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.setTextColor
import com.jakewharton.rxbinding2.view.RxView
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.message.ListItem
import org.gallarel.androidsdk.rest.model.message.ListMessage
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ListMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    /**
     * Nested list owned by this holder; it is given a new layout manager and adapter on each bind
     * that gets past the checks below.
     */
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.rvList)

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        recyclerView.adapter = null
        // If the event, the parsed content or its info is missing, only the base class binding is
        // applied and the list stays empty.
        val event = row.event ?: return
        val listMessage = JsonUtils.toListMessage(event.content) ?: return
        if (listMessage.info == null) return
        // A new layout manager and adapter are set on every full bind, so a recycled holder never
        // keeps the previous message's rows.
        recyclerView.layoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val adapter = ListAdapter(itemView.context)
        recyclerView.adapter = adapter
        // setMessage is called after the adapter is attached, so its notifyDataSetChanged makes
        // the RecyclerView lay out the new rows.
        adapter.setMessage(listMessage)
    }

    private class ListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        companion object {
            const val TYPE_HEADER = 1
            const val TYPE_CONTENT = 2
            const val TYPE_FOOTER = 3
        }

        private val inflater = LayoutInflater.from(context)
        /**
         * One entry per list row; each entry is a group of items spread over the up-to-four slots
         * of one header or content row.
         */
        private val items = ArrayList<List<ListItem>>()
        /**
         * Being lateinit, this is read only after setMessage, except in getItemCount, which checks
         * isInitialized first.
         */
        private lateinit var message: ListMessage

        /**
         * Replaces the groups with message.info.list; onBind only calls this after checking that
         * info is non-null.
         */
        fun setMessage(message: ListMessage) {
            this.message = message
            this.items.clear()
            items.addAll(message.info.list)
            notifyDataSetChanged()
        }

        // One extra row for the footer when the message carries a url
        override fun getItemCount() = if (!::message.isInitialized || message.info.url.isNullOrEmpty()) {
            items.size
        } else {
            items.size + 1
        }

        /**
         * Any view type other than header or footer gets the content layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.fc_item_list_massage_header, parent, false))
                TYPE_FOOTER -> FooterViewHolder(inflater.inflate(R.layout.fc_item_list_massage_footer, parent, false))
                else -> ContentViewHolder(inflater.inflate(R.layout.fc_item_list_massage_content, parent, false))
            }
        }

        /**
         * The footer check comes first, so position items.size is always the footer, even when
         * items is empty and the only row is the footer. With three groups and a url, positions 0,
         * 1, 2 and 3 map to header, content, content and footer. Without a url, getItemCount stops
         * one short, so position items.size is never asked for.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                items.size -> TYPE_FOOTER
                0 -> TYPE_HEADER
                else -> TYPE_CONTENT
            }
        }

        /**
         * The footer binds the whole message because it has no group of its own; header and
         * content rows bind the group at their position.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            when (viewHolder) {
                is HeaderViewHolder -> viewHolder.bindItems(items[position])
                is FooterViewHolder -> viewHolder.bindMessage(message)
                is ContentViewHolder -> viewHolder.bindItems(items[position], position == items.size - 1)
            }
        }
    }

    /**
     * Holds the container, main text and sub text of one of the four slots in a header or content
     * row.
     */
    private class ItemHolder(
        val parentView: RelativeLayout,
        val textView: TextView,
        val textViewSub: TextView)

    private class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemOneLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemOne)
        private val itemOneText = itemView.findViewById<TextView>(R.id.tvItemOne)
        private val itemOneSubText = itemView.findViewById<TextView>(R.id.tvItemOneSub)

        private val itemTwoLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemTwo)
        private val itemTwoText = itemView.findViewById<TextView>(R.id.tvItemTwo)
        private val itemTwoSubText = itemView.findViewById<TextView>(R.id.tvItemTwoSub)

        private val itemThreeLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemThree)
        private val itemThreeText = itemView.findViewById<TextView>(R.id.tvItemThree)
        private val itemThreeSubText = itemView.findViewById<TextView>(R.id.tvItemThreeSub)

        private val itemFourLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemFour)
        private val itemFourText = itemView.findViewById<TextView>(R.id.tvItemFour)
        private val itemFourSubText = itemView.findViewById<TextView>(R.id.tvItemFourSub)
        /**
         * Item i of a group goes to slot i, so items past the fourth have no slot and are not
         * shown.
         */
        private val rows = arrayListOf(
            ItemHolder(itemOneLayout, itemOneText, itemOneSubText),
            ItemHolder(itemTwoLayout, itemTwoText, itemTwoSubText),
            ItemHolder(itemThreeLayout, itemThreeText, itemThreeSubText),
                ItemHolder(itemFourLayout, itemFourText, itemFourSubText))

        /**
         * Visibility follows the value alone, so a slot with an empty value but a set subvalue
         * still shows its container and sub text.
         */
        private fun bindItemText(view: TextView, value: String?, color: String?, defColor: Int) {
            view.isVisible = !value.isNullOrEmpty()
            view.text = value
            view.setTextColor(color, defColor)
        }

        fun bindItems(items: List<ListItem>) {
            if (items.isEmpty()) return
            // Slots whose index is below the group size are filled and shown, and the rest are
            // hidden along with their texts; a group of two shows only slots one and two.
            rows.forEachIndexed { i, row ->
                if (i < items.size) {
                    bindItemText(row.textView, items[i].value, items[i].color, R.color.color_030d1e)
                    bindItemText(row.textViewSub, items[i].subvalue, items[i].subcolor, R.color.color_030d1e)
                    row.parentView.isVisible = true
                } else {
                    row.parentView.isVisible = false
                    row.textView.isVisible = false
                    row.textViewSub.isVisible = false
                }
            }
        }
    }

    private class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemOneLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemOne)
        private val itemOneText = itemView.findViewById<TextView>(R.id.tvItemOne)
        private val itemOneSubText = itemView.findViewById<TextView>(R.id.tvItemOneSub)

        private val itemTwoLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemTwo)
        private val itemTwoText = itemView.findViewById<TextView>(R.id.tvItemTwo)
        private val itemTwoSubText = itemView.findViewById<TextView>(R.id.tvItemTwoSub)

        private val itemThreeLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemThree)
        private val itemThreeText = itemView.findViewById<TextView>(R.id.tvItemThree)
        private val itemThreeSubText = itemView.findViewById<TextView>(R.id.tvItemThreeSub)

        private val itemFourLayout = itemView.findViewById<RelativeLayout>(R.id.rlItemFour)
        private val itemFourText = itemView.findViewById<TextView>(R.id.tvItemFour)
        private val itemFourSubText = itemView.findViewById<TextView>(R.id.tvItemFourSub)
        private val anchor = itemView.findViewById<View>(R.id.anchor)
        private val rows = arrayListOf(
            ItemHolder(itemOneLayout, itemOneText, itemOneSubText),
            ItemHolder(itemTwoLayout, itemTwoText, itemTwoSubText),
            ItemHolder(itemThreeLayout, itemThreeText, itemThreeSubText),
            ItemHolder(itemFourLayout, itemFourText, itemFourSubText))

        private fun bindItemText(view: TextView, value: String?, color: String?, defColor: Int) {
            view.isVisible = !value.isNullOrEmpty()
            view.text = value
            view.setTextColor(color, defColor)
        }

        fun bindItems(items: List<ListItem>, isLast: Boolean?) {
            // No empty-group return here, so an empty group hides all four slots.
            rows.forEachIndexed { i, row ->
                if (i < items.size) {
                    bindItemText(row.textView, items[i].value, items[i].color, R.color.color_030d1e)
                    bindItemText(row.textViewSub, items[i].subvalue, items[i].subcolor, R.color.color_030d1e)
                    row.parentView.isVisible = true
                } else {
                    row.parentView.isVisible = false
                    row.textView.isVisible = false
                    row.textViewSub.isVisible = false
                }
            }
            // The anchor shows on every content row except the last; a null isLast counts as not
            // last.
            anchor.isVisible = (isLast != true)
        }
    }

    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindMessage(message: ListMessage) {
            // throttleFirst passes the first click and drops further clicks for two seconds, so a
            // quick double tap navigates only once; errors in the stream are logged instead of
            // being thrown.
            RxView.clicks(itemView).throttleFirst(2, TimeUnit.SECONDS).subscribe({
                FinoRouter.navigate(itemView.context, message.info.url)
            }, {
                Log.e("ListHolder", it.localizedMessage)
            })
        }
    }
}
