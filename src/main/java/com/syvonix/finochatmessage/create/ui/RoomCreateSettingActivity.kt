package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.creation.viewmodel.RoomCreateSettingViewModel

/**
 * Creates a group: hosts RoomCreateSettingFragment and its view model, made from this screen's
 * extras ("userId", "members", "EXTRA_ROOM_ID", "FINISH_WHEN_ADD_REMOVE"). Answers RESULT_OK with
 * "ROOM_ID" once the room and its settings are made.
 */
@Route(path = "/finoroom/createRoomSettingActivity")
class RoomCreateSettingActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = RoomCreateSettingViewModel(intent) as T
        }).get(RoomCreateSettingViewModel::class.java)
    }

    fun createViewModel(): RoomCreateSettingViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_create_setting)
        initToolBar(findViewById(R.id.toolbar), getString(R.string.fc_create_room))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, RoomCreateSettingFragment.newInstance())
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 256 is the request code RoomCreateSettingFragment.selectMembers hands the selector.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra(SelectorService.EXTRA_RESULT_LIST)?.let { viewModel.setMembers(it) }
        }
    }
}
