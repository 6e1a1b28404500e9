package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

/**
 * Forwards to a new chat with the users chosen on the forward screen ("创建新的聊天"): creates the
 * room with them invited, then confirms as for any chosen room; the confirm dialog sends and
 * finishes this screen with RESULT_OK.
 */
class ForwardCreatingActivity : BaseActivity() {

    companion object {
        private const val KEY_BASE_MODEL = "FORWARD_KEY_BASE_MODEL"
        private const val EXTRA_USERS = "EXTRA_USERS"

        fun start(activity: Activity, payload: BaseForwardModel, userIds: ArrayList<String>?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ForwardCreatingActivity::class.java)
                    .putExtra(KEY_BASE_MODEL, payload)
                    .putStringArrayListExtra(EXTRA_USERS, userIds), requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val users = intent.getStringArrayListExtra(EXTRA_USERS).orEmpty()
        val payload = intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
        if (users.isEmpty() || payload == null) {
            finish()
            return
        }
        val params = mapOf<String, Any>(
            "preset" to "private_chat", "visibility" to "private", "invite" to users, "is_direct" to (users.size == 1)
        )
        ServiceFactory.getInstance().sessionManager.currentSession!!.createRoom(params, object : SimpleApiCallback<String>(this) {
            override fun onSuccess(roomId: String) {
                payload.rooms = arrayListOf(roomId)
                ForwardConfirmFragment.show(1, supportFragmentManager, payload)
            }

            override fun onMatrixError(e: MatrixError) {
                super.onMatrixError(e)
                finish()
            }

            override fun onNetworkError(e: Exception) {
                super.onNetworkError(e)
                finish()
            }

            override fun onUnexpectedError(e: Exception) {
                super.onUnexpectedError(e)
                finish()
            }
        })
    }
}
