package com.syvonix.finochat.components.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import k.a.a.a.a.a

/**
 * init runs before the adapter is attached, so the RecyclerView never binds a half-configured
 * adapter.
 */
inline fun <D> RecyclerView.baseAdapter(
    includeIntoChild: Boolean = true,
    init: BaseAdapter<D>.() -> Unit
): BaseAdapter<D> {
    val baseAdapter = BaseAdapter<D>()
    baseAdapter.init()
    // With includeIntoChild false the adapter is only returned, and the caller attaches it.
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

    // Only the diff callback is set, so the builder supplies its default background executor for
    // diffing.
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
): a<RecyclerView.ViewHolder> {
    return object : a<RecyclerView.ViewHolder> {
        override fun getHeaderId(position: Int): Long {
            return headerId(position)
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView adds the view itself, while parent still
            // supplies the layout params.
            val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return BaseAdapter.ViewHolder(itemView)
        }

        override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            onBind.invoke(viewHolder, position)
        }
    }
}
