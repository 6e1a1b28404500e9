package com.syvonix.finochatmessage.detail.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter
import com.syvonix.finochat.repository.image.loader.loadGroupAvatar
import com.syvonix.finochat.repository.matrix.ChannelKt.getRoomType
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IPluginManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.search.view.SearchActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback

/**
 * A room's details: its members (the first ones and the whole list), name, avatar, QR code,
 * search, management, the favourite switch, the plugins' room menu items and leaving the room.
 */
class RoomDetailActivity : BaseActivity() {

    companion object {
        @JvmField
        val launcher = Launcher()
    }

    class Launcher {
        fun start(activity: Activity, roomId: String) {
            activity.startActivity(Intent(activity, RoomDetailActivity::class.java).putExtra("roomId", roomId))
        }
    }

    val roomId: String by lazy { intent.getStringExtra("roomId")!! }
    private val session by lazy { ServiceFactory.getInstance().sessionManager.currentSession!! }
    private val room: Room by lazy { session.dataHandler.getRoom(roomId) }
    private val avatarsAdapter by lazy { RoomDetailAvatarsAdapter(this, 44) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_detail)
        initToolBar(findViewById(R.id.toolbar), getString(R.string.fc_room_detail, getRoomType(room)))
        findViewById<RecyclerView>(R.id.rvAvatars).apply {
            layoutManager = LinearLayoutManager(this@RoomDetailActivity, RecyclerView.HORIZONTAL, false)
            adapter = avatarsAdapter
        }
        findViewById<View>(R.id.llMembers).setOnClickListener { RoomMembersActivity.start(this, roomId, 1) }
        findViewById<View>(R.id.llRoomName).setOnClickListener { RoomNameModifyActivity.start(this, roomId, session.myUserId) }
        findViewById<View>(R.id.llRoomAvatar).setOnClickListener {
            startActivity(Intent(this, RoomAvatarActivity::class.java).putExtra(RoomAvatarActivity.EXTRA_ROOM_ID, roomId))
        }
        findViewById<View>(R.id.llQRCode).setOnClickListener {
            startActivity(Intent(this, RoomQRCodeActivity::class.java).putExtra("roomId", roomId))
        }
        findViewById<View>(R.id.llSearch).setOnClickListener { SearchActivity.start(this, roomId, room.state.is_direct) }
        findViewById<View>(R.id.llManage).setOnClickListener { RoomManagementActivity.start(this, roomId) }
        findViewById<Button>(R.id.btnLeave).setOnClickListener { confirmLeave() }
        addPluginItems()
    }

    override fun onResume() {
        super.onResume()
        val members = room.activeMembers.map { it.userId }
        avatarsAdapter.setAll(members)
        findViewById<TextView>(R.id.tvMemberNum).text = getString(R.string.fc_people_num, members.size)
        findViewById<TextView>(R.id.tvRoomName).text = room.getName(session.myUserId)
        findViewById<ImageView>(R.id.ivRoomAvatar).loadGroupAvatar(roomId)
        refreshFavouriteSwitch()
    }

    /** Checked while the room carries the "m.favourite" tag; a toggle sets or drops it. */
    private fun refreshFavouriteSwitch() {
        val switch = findViewById<SwitchButton>(R.id.sbFavourite)
        Observable.just(room.accountData)
            .map(RoomAccountKeysMapper)
            .flatMap(KeysToStringObservable)
            .any { FavouriteTagPredicate.test(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ favourite ->
                switch.setCheckedNoEvent(favourite)
                switch.setOnCheckedChangeListener { _, isChecked ->
                    val tag = "m.favourite"
                    room.replaceTag(if (isChecked) null else tag, if (isChecked) tag else null, null, SimpleApiCallback(this))
                }
            }, RefreshFavouriteErrorConsumer)
    }

    private fun addPluginItems() {
        val items = FinoChatClient.getInstance().pluginManager().roomDetailMenuItems ?: return
        val holder = findViewById<LinearLayout>(R.id.llPlugins)
        val wanted = if (room.state.is_direct) IPluginManager.MenuItem.MENU_TYPE_SINGLE_CHAT else IPluginManager.MenuItem.MENU_TYPE_GROUP_CHAT
        items.filter { it.type == IPluginManager.MenuItem.MENU_TYPE_DEFAULT || it.type == wanted }.forEach { item ->
            val row = layoutInflater.inflate(R.layout.item_room_detail_plugin, holder, false) as TextView
            row.text = item.name
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0)
            row.setOnClickListener(PluginMenuClickListener(item, this))
            holder.addView(row)
        }
    }

    private fun confirmLeave() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.fc_leave_room_confirm, getRoomType(room)))
            .setNegativeButton(R.string.cancel, DismissDialogClickListener)
            .setPositiveButton(R.string.fc_leave_room) { _, _ ->
                room.leave(object : SimpleApiCallback<Void>(this) {
                    override fun onSuccess(info: Void?) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
            .show()
    }
}
