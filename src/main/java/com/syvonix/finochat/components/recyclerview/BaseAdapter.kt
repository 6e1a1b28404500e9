/*
 * Keeps a list of D items in a RecyclerView adapter and forwards view-type, create and bind work
 * to an AdapterDelegateImpl through Kotlin interface delegation, handing it getItem so it can look
 * items up by position. Each mutator first edits the backing list and then sends the matching
 * notification, so RecyclerView's view of the count agrees with getItemCount. The builder
 * extensions create an adapter, run the init block to register items, and attach the adapter to
 * the RecyclerView unless includeIntoChild is false. headerAdapter builds a sticky-header adapter
 * from a layout and two callbacks.
 */
package com.syvonix.finochat.components.recyclerview

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter

class BaseAdapter<D>(private val delegate: AdapterDelegateImpl<D> = AdapterDelegateImpl()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDelegate<D> by delegate {

    init {
        // Only a bound function reference is passed, so data is read when the delegate calls it,
        // not now.
        delegate.setGetItem(this::getItem)
    }

    private val data = ArrayList<D>(1)

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Free-form key-value storage carried with the adapter; nothing in this class reads it.
     */
    val extras = ArrayMap<String, Any>()

    override fun getItemCount(): Int = data.size

    fun getItem(position: Int) = data[position]

    fun add(data: List<D>) {
        this.data.addAll(data)
        // The start index is the old size: with 3 items and 2 added the size becomes 5, and the
        // range reported is 3..4.
        notifyItemRangeInserted(this.data.size - data.size, data.size)
    }

    fun add(position: Int, data: List<D>) {
        this.data.addAll(position, data)
        notifyItemRangeInserted(position, data.size)
    }

    /**
     * Removes the inclusive range position..toPosition, deleting from the end so lower indices
     * stay valid; remove(2, 4) drops 4, 3, then 2 and reports 3 removals, and the default removes
     * one item.
     */
    fun remove(position: Int, toPosition: Int = position) {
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

    /**
     * addAll copies the elements, so later changes to the passed list are not seen;
     * notifyDataSetChanged rebinds every row.
     */
    fun setData(data: List<D>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

}

inline fun <D> RecyclerView.baseAdapter(
    includeIntoChild: Boolean = true,
    init: BaseAdapter<D>.() -> Unit
): BaseAdapter<D> {
    val baseAdapter = BaseAdapter<D>()
    baseAdapter.init()
    // When false, the caller gets a configured adapter and attaches it themselves.
    if (includeIntoChild) {
        adapter = baseAdapter
    }
    return baseAdapter
}

inline fun <D> RecyclerView.baseListAdapter(
    diffCallback: DiffUtil.ItemCallback<D> = DiffItemCallback<D>(),
    includeIntoChild: Boolean = true,
    init: BaseListAdapter<D>.() -> Unit
): BaseListAdapter<D> {
    val baseAdapter = BaseListAdapter<D>(diffCallback)
    baseAdapter.init()
    if (includeIntoChild) {
        adapter = baseAdapter
    }
    return baseAdapter
}

inline fun <D> RecyclerView.basePagedListAdapter(
    config: AsyncDifferConfig<D>,
    includeIntoChild: Boolean = true,
    init: BasePagedListAdapter<D>.() -> Unit
): BasePagedListAdapter<D> {
    val baseAdapter = BasePagedListAdapter<D>(config)
    baseAdapter.init()
    if (includeIntoChild) {
        adapter = baseAdapter
    }
    return baseAdapter
}

inline fun <D> RecyclerView.basePagedListAdapter(
    diffCallback: DiffUtil.ItemCallback<D> = DiffItemCallback<D>(),
    includeIntoChild: Boolean = true,
    init: BasePagedListAdapter<D>.() -> Unit
): BasePagedListAdapter<D> {

    // Wraps the diff callback in a default AsyncDifferConfig, then follows the same steps as the
    // config overload.
    val config = AsyncDifferConfig.Builder(diffCallback).build()
    val baseAdapter = BasePagedListAdapter<D>(config)
    baseAdapter.init()
    if (includeIntoChild) {
        adapter = baseAdapter
    }
    return baseAdapter
}

inline fun headerAdapter(
    @LayoutRes layoutRes: Int,
    crossinline onBind: (holder: RecyclerView.ViewHolder, position: Int) -> Unit,
    crossinline headerId: (Int) -> Long
): StickyHeaderAdapter<RecyclerView.ViewHolder> {
    return object : StickyHeaderAdapter<RecyclerView.ViewHolder> {
        override fun getHeaderId(position: Int): Long {
            return headerId(position)
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            // Header holders are plain BaseAdapter.ViewHolder instances, and all header binding
            // happens in the onBind callback.
            return BaseAdapter.ViewHolder(itemView)
        }

        override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            onBind.invoke(viewHolder, position)
        }
    }
}
