/*
 * Shows TagResult chips in a flow layout, each labelled with its tag name and the size of its
 * result list. setTags fills both the displayed list (selectedTags) and a backing copy
 * (originalTags), and applyModeFilter rebuilds the displayed list from that copy, minus the keys
 * the host activity supplies for the current mode. In modes 1 and 2 a tap reports the tag to the
 * activity, removes the chip and posts an RxBus event; in mode 0 it opens a preview of the tag's
 * results. Mode handling depends on the hosting Activity implementing AdvancedFilterCallback.
 */
package com.syvonix.finochat.finocontacts.tags.advanced.pager

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedModeNotifyJust
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.ViewDataHolder
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.finocontacts.tags.ordinary.compare.TagResultComparator
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.repository.eventbus.RxBus
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import java.util.Collections

class TagPreviewFlowAdapter(
    private val activity: Activity,
    private val type: String?,
    private val selectedTags: ArrayList<TagResult> = arrayListOf()
) : TagAdapter<TagResult>(selectedTags) {

    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * Holds the full list from setTags in the order given, so applyModeFilter can restore chips
     * that clicks have removed.
     */
    private val originalTags = arrayListOf<TagResult>()
    /**
     * Null when the activity does not implement the interface; getMode() then yields null, icons
     * stay visible and taps match no branch in handleTagClick.
     */
    private val callback: AdvancedFilterCallback? by lazy {
        activity as? AdvancedFilterCallback
    }
    private val defaultTextColor = Color.parseColor("#666666")

    override fun getView(parent: FlowLayout?, position: Int, t: TagResult): View {

        val itemView = inflater.inflate(R.layout.finocontacts_item_adv_filter_tag_preview, parent, false)

        // The icon is hidden only in mode 0 (preview)
        val tagIcon = itemView.findViewById<View>(R.id.tagIcon)
        tagIcon.visibility = if (callback?.getMode() != 0) View.VISIBLE else View.GONE

        val tagNameText = itemView.findViewById<TextView>(R.id.tagText)
        val tagText = t.tag?: ""
        val result = t.result
        // A null result counts as 0, so a tag named VIP with three results passes "VIP" and 3 to
        // the format string.
        val count = result?.size?: 0
        tagNameText.text = activity.getString(R.string.finocontacts_adv_filter_preview_tag, tagText, count)

        // Only types 1 and 2 get the grey text and the custom background; other types keep the
        // layout's defaults.
        if (t.type == 1 || t.type == 2) {
            tagNameText.setTextColor(defaultTextColor)
            ContextCompat.getDrawable(activity, R.drawable.finocontacts_shape_tags_cust).let {
                tagNameText.background = it
            }
        }

        // The holder lets handleTagClick recover the TagResult from the view, since the click
        // handlers ignore the position.
        itemView.tag = ViewDataHolder(t)
        return itemView
    }

    /**
     * Selecting and unselecting share one handler, so each tap acts as a plain click whatever the
     * chip's selection state.
     */
    override fun onSelected(position: Int, view: View?) {
        handleTagClick(view)
    }

    override fun unSelected(position: Int, view: View?) {
        handleTagClick(view)
    }

    private fun handleTagClick(view: View?) {
        if (view == null) return
        val viewData = view.tag as ViewDataHolder?
        val tagResult = viewData?.tagResult
        when (callback?.getMode()) {
            // The tag goes to the callback first and is then dropped from the displayed list,
            // which is redrawn; the event carries the adapter's type, or "TYPE_SYSTEM" when that
            // is null.
            1, 2 -> {
                callback?.apply {
                    onSelected(tagResult)
                    tagResult?.let {
                        selectedTags.remove(it)
                    }
                    notifyDataChanged()
                    RxBus.post(AdvancedModeNotifyJust(type ?: "TYPE_SYSTEM"))
                }
            }

            0 -> {
                // Preview mode leaves the list unchanged and opens the tag's users by passing its
                // results and name.
                TagsUsersPreviewActivity.start(activity, tagResult?.result, tagResult?.tag)
            }
        }
    }

    fun applyModeFilter() {
        // Starting again from originalTags undoes any removals made by earlier clicks or filters.
        selectedTags.clear()
        selectedTags.addAll(originalTags)
        when (callback?.getMode()) {

            1 -> {
                // removeAll matches through TagResult equality; for example, A, B, C with overlay
                // key B shows A and C.
                selectedTags.removeAll(arrayListOf<TagResult>().also {
                    callback?.getOverlayData()?.keys?.let { set ->
                        it.addAll(set)
                    }
                })
            }

            2 -> {
                selectedTags.removeAll(arrayListOf<TagResult>().also {
                    callback?.getRemovalData()?.keys?.let { set ->
                        it.addAll(set)
                    }
                })
            }
        }

        // The list is sorted again because originalTags keeps the unsorted input order.
        Collections.sort(selectedTags, TagResultComparator())
        notifyDataChanged()
    }

    fun setTags(list: List<TagResult>?) {
        // A null list keeps the current chips; an empty list clears them.
        if (list == null) return
        selectedTags.clear()
        selectedTags.addAll(list)
        originalTags.clear()
        originalTags.addAll(list)
        Collections.sort(selectedTags, TagResultComparator())
        notifyDataChanged()
    }

}
