/*
 * Lets the user pick members from a list passed in the intent and returns their ids. The set of
 * selected fcid values in selectedLiveData is the one piece of shared state. Row clicks in the
 * main list and the select-all menu item change that set. Observers then redraw the check boxes,
 * update the confirm button's count, refill the horizontal avatar strip and retitle the menu item.
 * Confirm returns the set under "users".
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.item
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.notice.viewmodel.addItem
import com.syvonix.finowork.notice.viewmodel.removeItem

class UserSelectActivity : BaseActivity() {
    /**
     * Filled from the "users" extra in onCreate; the menu title and the select-all action both
     * compare against its size.
     */
    lateinit var users: List<NoticeUser>
    /**
     * Starts as an empty set, so the !! reads below don't meet null.
     */
    private val selectedLiveData = MutableLiveData<MutableSet<String>>().apply {
        value = mutableSetOf()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_select)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra("title")
        users = intent.getParcelableArrayListExtra<NoticeUser>("users")
        findViewById<RecyclerView>(R.id.rv).apply {
            addItemDecoration(context.dividerItemDecoration())
            val listAdapter = BaseListAdapter<NoticeUser>(DiffItemCallback())
                .apply {
                    // Setting this listener before isChecked means any listener left on a recycled
                    // row is replaced before the check state changes.
                    val checkListener = NoopCheckedChangeListener.instance
                    item(R.layout.view_contacts,
                        bind = { data, position ->
                            itemView.findViewById<CheckBox>(R.id.contacts_check_box)
                                .setOnCheckedChangeListener(checkListener)
                            itemView.findViewById<CheckBox>(R.id.contacts_check_box).isChecked =
                                selectedLiveData.value!!.contains(data.fcid)
                            itemView.findViewById<ImageView>(R.id.contacts_avatar)
                                .let {
                                    ImageLoaders.userAvatarLoader()
                                        .loadByUserId(it.context, data.fcid, it)
                                }
                            itemView.findViewById<TextView>(R.id.contacts_name).text =
                                data.name
                        },
                        clickTo = { data, position ->
                            if (selectedLiveData.value!!.contains(data.fcid))
                                selectedLiveData.removeItem(data.fcid)
                            else
                                selectedLiveData.addItem(data.fcid)
                        })
                    submitList(users)
                }
            // Selection changes don't alter the user list itself, so the whole list is redrawn to
            // rebind every check box.
            selectedLiveData.observe(SelectionObserver(listAdapter))
            adapter = listAdapter
        }
        selectedLiveData.observe {
            findViewById<Button>(R.id.confirm).apply {
                // Confirm stays disabled while nothing is chosen; for example, three chosen ids
                // give the label "确定(3)".
                isEnabled = it.isNotEmpty()
                text = "确定(${it.size})"
            }
        }
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val intent = Intent()
            // The ids are copied out of the set, so later changes to the set don't reach the
            // result.
            setResult(Activity.RESULT_OK, intent.putStringArrayListExtra(
                "users", ArrayList(selectedLiveData.value!!)))
            finish()
        }
        // 已选成员头像列表
        findViewById<RecyclerView>(R.id.rv_selected).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val selectedAdapter = BaseListAdapter<String>(DiffItemCallback())
                .apply {
                    // Each row's data is one selected fcid, which AvatarBinder binds.
                    item(R.layout.item_room_detail_avatar, AvatarBinder)
                }
            selectedLiveData.observe(SelectedListObserver(selectedAdapter))
            adapter = selectedAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, 1, 0, "全选").apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            selectedLiveData.observe {
                // The title changes to "全不选" (select none) once the set's size equals the user
                // count, and otherwise shows "全选" (select all).
                title = if (it.size == users.size) "全不选" else "全选"
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                val size = selectedLiveData.value!!.size
                // Equal sizes are taken to mean all users are selected: for example, 5 of 5 clears
                // to an empty set, while 3 of 5 adds every fcid.
                if (size == users.size) {
                    selectedLiveData.value = mutableSetOf()
                } else {
                    // The same set is changed and then assigned back, because setting value is
                    // what notifies the observers; the set absorbs ids that are already present.
                    selectedLiveData.value = selectedLiveData.value!!
                        .apply { addAll(users.map { it.fcid }) }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
