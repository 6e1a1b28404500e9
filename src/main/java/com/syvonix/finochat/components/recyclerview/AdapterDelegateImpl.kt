package com.syvonix.finochat.components.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The registry the adapters hand their callbacks to: each item(...) call registers one view type
 * with the predicate that picks its items; the first registered type whose predicate accepts an
 * item is that item's view type. A layout id is its own view type; a view factory gets one of its
 * own. onClick runs when the bound row is tapped.
 */
class AdapterDelegateImpl<D> : AdapterDelegate<D> {

    private class ItemType<D>(
        val viewType: Int,
        val itemView: (ViewGroup) -> View,
        val holder: (View) -> RecyclerView.ViewHolder,
        val onBind: (RecyclerView.ViewHolder, D, Int) -> Unit,
        val onBindPayload: ((RecyclerView.ViewHolder, Any, D, Int) -> Unit)?,
        val onClick: ((RecyclerView.ViewHolder, D, Int) -> Unit)?,
        val type: (D) -> Boolean
    )

    private val types = ArrayList<ItemType<D>>()
    private var getItem: (Int) -> D? = { throw IllegalStateException("no adapter") }

    fun setGetItem(getItem: (Int) -> D?) {
        this.getItem = getItem
    }

    private fun itemAt(position: Int): D = getItem(position) as D

    override fun getItemViewType(position: Int): Int {
        val item = itemAt(position)
        return types.firstOrNull { it.type(item) }?.viewType
            ?: throw IllegalArgumentException("no item type for position $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = types.first { it.viewType == viewType }
        return type.holder(type.itemView(parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = types.first { it.viewType == holder.itemViewType }
        val item = itemAt(position)
        type.onBind(holder, item, position)
        val onClick = type.onClick ?: return
        holder.itemView.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) onClick(holder, itemAt(current), current)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val onBindPayload = types.first { it.viewType == holder.itemViewType }.onBindPayload
        if (payloads.isEmpty() || onBindPayload == null) {
            onBindViewHolder(holder, position)
            return
        }
        val item = itemAt(position)
        payloads.forEach { onBindPayload(holder, it, item, position) }
    }

    override fun <VH : RecyclerView.ViewHolder> item(
        itemView: (ViewGroup) -> View,
        holder: (View) -> VH,
        onBind: (VH, D, Int) -> Unit,
        onBindPayload: ((VH, Any, D, Int) -> Unit)?,
        onClick: ((VH, D, Int) -> Unit)?,
        type: (D) -> Boolean
    ) {
        // Layout ids are positive, so factory-made views take negative view types.
        add(-(types.size + 1), itemView, holder, onBind, onBindPayload, onClick, type)
    }

    override fun <VH : RecyclerView.ViewHolder> item(
        position: Int,
        holder: (View) -> VH,
        onBind: (VH, D, Int) -> Unit,
        onBindPayload: ((VH, Any, D, Int) -> Unit)?,
        onClick: ((VH, D, Int) -> Unit)?,
        type: (D) -> Boolean
    ) {
        val inflate = { parent: ViewGroup -> LayoutInflater.from(parent.context).inflate(position, parent, false) }
        add(position, inflate, holder, onBind, onBindPayload, onClick, type)
    }

    override fun item(
        position: Int,
        onBind: (RecyclerView.ViewHolder, D, Int) -> Unit,
        onBindPayload: ((RecyclerView.ViewHolder, Any, D, Int) -> Unit)?,
        onClick: ((RecyclerView.ViewHolder, D, Int) -> Unit)?,
        type: (D) -> Boolean
    ) {
        item(position, { BaseAdapter.ViewHolder(it) }, onBind, onBindPayload, onClick, type)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <VH : RecyclerView.ViewHolder> add(
        viewType: Int,
        itemView: (ViewGroup) -> View,
        holder: (View) -> VH,
        onBind: (VH, D, Int) -> Unit,
        onBindPayload: ((VH, Any, D, Int) -> Unit)?,
        onClick: ((VH, D, Int) -> Unit)?,
        type: (D) -> Boolean
    ) {
        types.add(
            ItemType(
                viewType, itemView, holder,
                onBind as (RecyclerView.ViewHolder, D, Int) -> Unit,
                onBindPayload as ((RecyclerView.ViewHolder, Any, D, Int) -> Unit)?,
                onClick as ((RecyclerView.ViewHolder, D, Int) -> Unit)?,
                type
            )
        )
    }
}
