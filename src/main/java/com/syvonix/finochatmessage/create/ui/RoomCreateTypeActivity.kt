package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.creation.model.CreationContent
import com.syvonix.finochatmessage.creation.viewmodel.CreationViewModel

/**
 * Picks a normal or a secure group and the secure group's switches (RoomCreateTypeFragment);
 * leaving the screen hands the chosen CreationContent back under "EXTRA_CREATION_CONTENT".
 */
class RoomCreateTypeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int, content: CreationContent, encryptionEnabled: Boolean) {
            val intent = Intent(fragment.requireContext(), RoomCreateTypeActivity::class.java)
                .putExtra("EXTRA_USER_ID", ServiceFactory.getInstance().sessionManager.currentSession?.myUserId)
                .putExtra("EXTRA_CREATION_CONTENT", content)
                .putExtra("EXTRA_ENCRYPTION_ENABLED", encryptionEnabled)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private val viewModel by lazy { ViewModelProvider(this).get(CreationViewModel::class.java) }

    fun createViewModel(): CreationViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModel.initFromIntent(intent)) {
            finish()
            return
        }
        setContentView(R.layout.fc_activity_room_create_setting)
        initToolBar(findViewById(R.id.toolbar), getString(R.string.fc_room_type))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, RoomCreateTypeFragment.createFragment())
                .commit()
        }
    }

    override fun finish() {
        if (viewModel.userId.isNotEmpty()) setResult(Activity.RESULT_OK, viewModel.buildResultIntent())
        super.finish()
    }
}
