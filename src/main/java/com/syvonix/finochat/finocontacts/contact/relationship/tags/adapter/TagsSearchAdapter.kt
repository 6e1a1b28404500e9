package com.syvonix.finochat.finocontacts.contact.relationship.tags.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.tags.adapter.SearchResultCallback

/** The tags matching the typed text, the text marked in each; a tap hands the tag to the callback. */
class TagsSearchAdapter(private val callback: SearchResultCallback) : RecyclerView.Adapter<TagsSearchAdapter.Holder>() {

    private var results: List<CharSequence> = emptyList()
    private var keyword = ""

    fun setResults(list: List<CharSequence>, keyword: String) {
        results = list
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.finocontacts_item_tag_search, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tag = results[position]
        val text = SpannableString(tag)
        val start = tag.indexOf(keyword)
        if (keyword.isNotEmpty() && start >= 0) {
            val color = ContextCompat.getColor(holder.view.context, R.color.color_4285f4)
            text.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.view.text = text
        holder.view.setOnClickListener { callback.onItemSelected(tag) }
    }

    override fun getItemCount() = results.size

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)
}
