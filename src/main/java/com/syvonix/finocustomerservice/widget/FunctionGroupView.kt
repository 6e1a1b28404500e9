/*
 * Shows a titled grid of function entries, four per row, and reports a tapped entry through
 * onFunctionSelect. Init inflates the layout, reads the title attribute and attaches the inner
 * adapter to the grid. Assigning items afterwards pushes the list into that adapter and hides the
 * whole group when the list is empty.
 */
package com.syvonix.finocustomerservice.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FunctionItem
import com.syvonix.utility.views.BadgeView

class FunctionGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var title: String? = null
        set(value) {
            field = value
            // The lookup needs the inflated layout, so the first assignment runs in init after
            // inflation; the declaration's null initializer sets only the backing field and never
            // reaches this line.
            findViewById<TextView>(R.id.tv_group_title).text = value
        }
    var adapter: FunctionAdapter? = null
    var onFunctionSelect: ((FunctionItem) -> Unit)? = null
    var items: List<FunctionItem> = mutableListOf()
        set(value) {
            field = value
            // Init creates the adapter, so any assignment after construction reaches the grid.
            adapter?.setItems2(value)
            // GONE makes an empty group take no space; until items is first assigned, the group
            // stays visible with an empty grid.
            visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
        }

    init {

        View.inflate(context, R.layout.custom_function_group, this)

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.FunctionGroupView)
        title = typeArray.getString(R.styleable.FunctionGroupView_fpv_title)
        typeArray.recycle()
        adapter = FunctionAdapter()

        findViewById<RecyclerView>(R.id.rv_group).apply {
            // With four columns, six items lay out as one full row of four and a second row of
            // two.
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            // The qualified this is needed because inside apply a bare adapter names the
            // RecyclerView's own property.
            adapter = this@FunctionGroupView.adapter
        }
    }

    inner class FunctionAdapter : RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder>() {

        private var items: List<FunctionItem> = mutableListOf()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): FunctionViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_function, parent, false)
            return FunctionViewHolder(view)
        }

        override fun onBindViewHolder(holder: FunctionViewHolder, position: Int) {
            val item = items[position]
            holder.view.findViewById<TextView>(R.id.tv_function).text = item.name
            holder.view.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            holder.view.findViewById<BadgeView>(R.id.badge_function).setNumber(item.badgeCount)
            // onFunctionSelect is read when the tap arrives, not at bind time, and nothing happens
            // while it is null.
            holder.view.noMoreClick().subscribe {
                onFunctionSelect?.invoke(item)
            }
        }

        fun setItems2(list: List<FunctionItem>) {
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class FunctionViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
