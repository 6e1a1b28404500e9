/*
 * Lets the user choose up to four favorite functions from several categorized grids and save them.
 * Each build method attaches a four-column grid to a BaseAdapter whose cells show an add or a
 * delete badge, depending on whether the item is in the view model's favorite list; tapping a cell
 * adds it to or removes it from that list's live data. onCreate builds every grid, drops the ids
 * in viewModel.lacks and hides sections left empty. It then loads the favorites and observes them,
 * refreshing every grid and the top row on each change. The save menu item stores the list, posts
 * it on RxBus and closes the screen.
 */
package com.syvonix.finocustomerservice.work

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.view.items
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FunctionItem
import com.syvonix.finocustomerservice.model.activityItem
import com.syvonix.finocustomerservice.model.backLogItem
import com.syvonix.finocustomerservice.model.clueItem
import com.syvonix.finocustomerservice.model.contactItem
import com.syvonix.finocustomerservice.model.contentItem
import com.syvonix.finocustomerservice.model.dataItem
import com.syvonix.finocustomerservice.model.dispatchItem
import com.syvonix.finocustomerservice.model.fileItem
import com.syvonix.finocustomerservice.model.historyItem
import com.syvonix.finocustomerservice.model.knowledgeItem
import com.syvonix.finocustomerservice.model.moreItem
import com.syvonix.finocustomerservice.model.newBieItem
import com.syvonix.finocustomerservice.model.noticeItem
import com.syvonix.finocustomerservice.model.orderItem
import com.syvonix.finocustomerservice.model.posterItem
import com.syvonix.finocustomerservice.model.productItem
import com.syvonix.finocustomerservice.model.publicNetDishItem
import com.syvonix.finocustomerservice.model.radarItem
import com.syvonix.finocustomerservice.model.signInItem
import com.syvonix.finocustomerservice.model.teamItem
import com.syvonix.finocustomerservice.model.transmitItem
import com.syvonix.finocustomerservice.model.visitorItem
import com.syvonix.finocustomerservice.model.vipItem
import com.syvonix.finocustomerservice.model.viewItem
import com.syvonix.finocustomerservice.model.UpdateCommon
import com.syvonix.finocustomerservice.util.addToListLiveData
import com.syvonix.finocustomerservice.util.removeFromListLiveData
import com.syvonix.finocustomerservice.work.viewmodel.FavoriteViewModel

class CommonActivity : BaseActivity() {

    /**
     * Built directly on first use rather than through a ViewModel provider, so each activity
     * instance gets its own FavoriteViewModel and its own copy of the favorite list.
     */
    private val viewModel by lazy { FavoriteViewModel(WorkRepository()) }

    /**
     * Builds the top row of current favorites. It gets no fixed data here; the favorites observer
     * in onCreate fills it with setData. It has two cell types: regular functions, and the "MORE"
     * entry, which is drawn as an empty placeholder.
     */
    private fun buildCommonAdapter(): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_mine_common)
        // Four columns, vertical, not reversed; all the category grids below use the same layout.
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        // 普通功能项，不含“更多”
        adapter.item(
            R.layout.item_common, ::ViewHolder, { item, _ ->
                itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
                itemView.findViewById<TextView>(R.id.tv_function).text = item.name
                // The badge and the click branch both rely on this value, taken when the cell is
                // bound. They stay correct only because the favorites observer calls
                // notifyDataSetChanged or setData after every change, which re-binds the cell with
                // a fresh value.
                val checked = viewModel.favoriteFunctions.contains(item)
                itemView.findViewById<ImageView>(R.id.iv_badge)
                    .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
                // Tapping a favorite removes it. Tapping a non-favorite adds it, unless the limit
                // is reached.
                itemView.setOnClickListener {
                    if (checked) {
                        viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                    } else {
                        // The observer always moves moreItem to the end of the list, so a size of
                        // 5 means four real functions plus that entry, and the toast states the
                        // four-item limit. The !! assumes refreshFavoriteFunctions has already set
                        // a value before any tap.
                        if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                            Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                        } else {
                            viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                        }
                    }
                }
            },
            filter = { data -> data.id != "MORE" }
        )
        // “更多”项显示为占位
        adapter.item(
            R.layout.item_common_placeholder, ::ViewHolder, { _, _ ->
            },
            filter = { item -> item.id == "MORE" }
        )
        // Nested scrolling is turned off here, as in every grid on this screen, so the grid does
        // not run its own nested scroll handling.
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        return adapter
    }

    /**
     * Builds the office grid. Like the five builders after it, it binds cells in the same way as
     * the favorite cells in buildCommonAdapter. lacks holds item ids to leave out; an empty set
     * keeps all nine items.
     */
    private fun buildOfficeAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_office)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            // Same toggle-and-limit logic as the top row. Each category grid repeats it, so a
            // change to the rule has to be made in all eight adapters.
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })
        
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        // Fixed order of office items; any whose id is in lacks is dropped before the data is set,
        // so the grid keeps the order of the remaining items.
        adapter.setData(
            listOf(
                orderItem,
                backLogItem,
                noticeItem,
                signInItem,
                knowledgeItem,
                fileItem,
                publicNetDishItem,
                contactItem,
                newBieItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the content grid, which has a single possible item. If lacks contains its id, the
     * adapter ends up empty and onCreate hides the section.
     */
    private fun buildContentAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_content)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(
            R.layout.item_common,
            ::ViewHolder,
            { item, _ ->
                itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
                itemView.findViewById<TextView>(R.id.tv_function).text = item.name
                val checked = viewModel.favoriteFunctions.contains(item)
                itemView.findViewById<ImageView>(R.id.iv_badge)
                    .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
                itemView.setOnClickListener {
                    if (checked) {
                        viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                    } else {
                        if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                            Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                        } else {
                            viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                        }
                    }
                }
            }
        )
        
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        // With one candidate, itemCount is either 0 or 1, and onCreate uses that count for the
        // visibility of ll_dispatch_management.
        adapter.setData(
            listOf(
                contentItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the studio grid from three candidate items, filtered by lacks.
     */
    private fun buildStudioAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_studio)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        // For example, if lacks held only activityItem's id, the grid would show viewItem and
        // productItem in that order and itemCount would be 2.
        adapter.setData(
            listOf(
                viewItem,
                activityItem,
                productItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the marketing-clue grid from five candidate items, filtered by lacks.
     */
    private fun buildClueAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_marketing_clue)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })

        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        // Order here sets the grid order: four columns, so the fifth item, radarItem, wraps to a
        // second row when nothing is filtered out.
        adapter.setData(
            listOf(
                historyItem,
                dataItem,
                visitorItem,
                dispatchItem,
                radarItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the marketing-tools grid from two candidate items, filtered by lacks.
     */
    private fun buildToolAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_marketing_tools)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        adapter.setData(
            listOf(
                posterItem,
                transmitItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the virtual-team grid, which has a single possible item, the same as the content
     * grid.
     */
    private fun buildTeamAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_virtual_team)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        adapter.setData(
            listOf(
                teamItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Builds the marketing-management grid from two candidate items, filtered by lacks.
     */
    private fun buildManagementAdapter(lacks: Set<String>): BaseAdapter<FunctionItem> {
        val recycler = findViewById<RecyclerView>(R.id.rv_marketing_management)
        recycler.layoutManager = GridLayoutManager(recycler.context, 4, RecyclerView.VERTICAL, false)
        val adapter = BaseAdapter<FunctionItem>()
        adapter.item(R.layout.item_common, ::ViewHolder, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.icon)
            itemView.findViewById<TextView>(R.id.tv_function).text = item.name
            val checked = viewModel.favoriteFunctions.contains(item)
            itemView.findViewById<ImageView>(R.id.iv_badge)
                .setImageResource(if (checked) R.drawable.turkey_mineuse_delete else R.drawable.turkey_mineuse_add)
            itemView.setOnClickListener {
                if (checked) {
                    viewModel.favoriteFunctionsLiveData.removeFromListLiveData(item)
                } else {
                    if (viewModel.favoriteFunctionsLiveData.value!!.size == 5) {
                        Toast.makeText(this@CommonActivity,"最多添加四个",Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.favoriteFunctionsLiveData.addToListLiveData(item)
                    }
                }
            }
        })
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter
        adapter.setData(
            listOf(
                vipItem,
                clueItem
            ).filter { it.id !in lacks }
        )
        return adapter
    }

    /**
     * Order matters. setContentView must run before the build methods, because they look up their
     * RecyclerViews by id. The adapters must exist before the observer is registered, because it
     * refreshes all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)

        val tb = findViewById<Toolbar>(R.id.tb_common)
        initToolBar(tb)

        // Read once, so every category grid filters against the same set for the life of the
        // screen.
        val lacks = viewModel.lacks
        // The common grid takes no lacks. Its contents come only from the favorite list.
        val commonAdapter = buildCommonAdapter()
        val officeAdapter = buildOfficeAdapter(lacks)
        val contentAdapter = buildContentAdapter(lacks)
        val studioAdapter = buildStudioAdapter(lacks)
        val clueAdapter = buildClueAdapter(lacks)
        val toolAdapter = buildToolAdapter(lacks)
        val teamAdapter = buildTeamAdapter(lacks)
        val managementAdapter = buildManagementAdapter(lacks)


        // Each of these sections is hidden when its adapter holds no items after filtering. The
        // office grid's container is not toggled here, so it stays as the layout defines it.
        findViewById<LinearLayout>(R.id.ll_dispatch_management).visibility =
            if (contentAdapter.itemCount == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_studio_management).visibility =
            if (studioAdapter.itemCount == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_marketing_clue).visibility =
            if (clueAdapter.itemCount == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_marketing_tool).visibility =
            if (toolAdapter.itemCount == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_virtual_team).visibility =
            if (teamAdapter.itemCount == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_marketing_management).visibility =
            if (managementAdapter.itemCount == 0) View.GONE else View.VISIBLE
        // Loads the saved favorites before observing. The click handlers and the menu code
        // dereference favoriteFunctionsLiveData.value with !!, so it needs a value.
        viewModel.refreshFavoriteFunctions()
        // Runs on every change to the favorite list, including the one from
        // refreshFavoriteFunctions and each add or remove from a tap.
        observe(viewModel.favoriteFunctionsLiveData) {
            // Makes the system call onPrepareOptionsMenu again, so the save button's enabled state
            // follows the new list size.
            invalidateOptionsMenu()
            // Removing and then appending moreItem keeps exactly one copy of it, always last,
            // whatever order the list arrived in. The five-item limit check and the take(4) below
            // depend on this.
            it.remove(moreItem)
            it.add(moreItem)
            // Re-binds every category cell so its badge and captured checked flag match the new
            // list.
            officeAdapter.notifyDataSetChanged()
            contentAdapter.notifyDataSetChanged()
            studioAdapter.notifyDataSetChanged()
            clueAdapter.notifyDataSetChanged()
            toolAdapter.notifyDataSetChanged()
            teamAdapter.notifyDataSetChanged()
            managementAdapter.notifyDataSetChanged()
            // Example: two favorites give [a, b, more], and take(4) shows a, b and the
            // placeholder. Four favorites give [a, b, c, d, more], and take(4) shows only the four
            // functions, dropping the placeholder.
            commonAdapter.setData(it.take(4))
        }

    }

    /**
     * Inflates the save menu and subscribes to clicks on its save item. The subscription is added
     * to onDestroyDisposer.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // first throws if the inflated menu has no item with id save. The !! throws if menu is
        // null.
        onDestroyDisposer.add(menu?.items?.first { it.itemId == R.id.save }
            ?.noMoreClick()!!
            .subscribe {
                // Stores the favorites before broadcasting them, so anything that reloads on
                // UpdateCommon sees the saved state.
                viewModel.saveFavoriteFunctions()
                // toList copies the list, so later changes to the live data's list do not change
                // the event's payload. The copy still contains moreItem at the end.
                val favorite = viewModel.favoriteFunctionsLiveData.value!!.toList()
                RxBus.post(UpdateCommon(favorite))
                // finish only schedules the activity to close, so the statistics call below still
                // runs in this same click.
                finish()
                // 统计所选的常用功能
                val title = viewModel.favoriteFunctionsLiveData.value!!.joinToString("/")
                // The event's content is the favorite list, moreItem included, joined with "/"
                // using each FunctionItem's string form.
                StatisticsManager.onEvent("click", "discover_shortcut_add", "content" to title)
            })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called again after each invalidateOptionsMenu from the observer.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.save)?.let {
            // Enabled only when the list has more than one entry. Since moreItem is always
            // present, saving needs at least one real favorite: [more] disables the button, and
            // [a, more] enables it.
            it.isEnabled = viewModel.favoriteFunctionsLiveData.value!!.size > 1
        }
        return super.onPrepareOptionsMenu(menu)
    }

}
