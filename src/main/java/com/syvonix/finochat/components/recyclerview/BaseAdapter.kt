package com.syvonix.finochat.components.recyclerview

import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseAdapter<D>(private val delegate: AdapterDelegateImpl<D> = AdapterDelegateImpl()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDelegate<D> by delegate {

    /**
     * data is declared below, so the delegate must not call getItem during construction.
     */
    init {
        delegate.setGetItem(this::getItem)
    }

    private val data = ArrayList<D>(1)

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val extras = ArrayMap<String, Any>()

    override fun getItemCount(): Int = data.size

    fun getItem(position: Int) = data[position]

    fun add(data: List<D>) {
        this.data.addAll(data)
        // Start index is taken after addAll: 3 existing plus 2 new gives insertion at 3, count 2.
        notifyItemRangeInserted(this.data.size - data.size, data.size)
    }

    fun add(position: Int, data: List<D>) {
        this.data.addAll(position, data)
        notifyItemRangeInserted(position, data.size)
    }

    fun remove(position: Int, toPosition: Int = position) {
        // Removes the inclusive range from the end so lower indices do not shift; remove(2, 4)
        // drops 3 items.
        for (i in toPosition downTo position) {
            data.removeAt(i)
        }
        notifyItemRangeRemoved(position, toPosition - position + 1)
    }

    fun set(position: Int, Item: D) {
        data[position] = Item
        notifyItemChanged(position)
    }

    fun add(item: D) {
        data.add(item)
        notifyItemInserted(data.lastIndex)
    }

    fun add(position: Int, item: D) {
        data.add(position, item)
        notifyItemInserted(position)
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun setData(data: List<D>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

}
