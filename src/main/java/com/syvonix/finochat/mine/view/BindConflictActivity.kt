/*
 * Shows the two accounts in a binding conflict and lets the user overwrite the existing binding. A
 * fragment launches it through start with the conflict JSON and a token. onCreate parses that JSON
 * and fills the avatar, name and phone views for both sides. The button sends a "cover" bind with
 * the token while a loading dialog shows. On success it stores the returned id in the current
 * session's credentials, returns RESULT_OK and finishes; on failure it logs, shows a toast and
 * stays open.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.getGson
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.api.BindApiProvider
import com.syvonix.finochat.mine.model.BindConflict
import com.syvonix.finochat.mine.model.BindParam
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.views.LoadingDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class BindConflictActivity : BaseActivity() {
    companion object {
        private const val ERR = "ERR"
        private const val KEY_CLOAK_TOKEN = "KEY_CLOAK_TOKEN"

        /**
         * reqCode routes the result back to the fragment, which gets RESULT_OK only after a
         * successful bind.
         */
        fun start(f: Fragment, json: String, keyCloakToken: String, reqCode: Int) {
            f.startActivityForResult(
                Intent(f.context, BindConflictActivity::class.java)
                    .putExtra(ERR, json)
                    .putExtra(KEY_CLOAK_TOKEN, keyCloakToken),
                reqCode
            )
        }
    }

    /**
     * Built unsynchronized on first access, which happens in the button handler.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this, "登录中") }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_conflict)
        val errStr = intent.getStringExtra(ERR)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        // The old side fills the "Curr" views and the new side fills the "Conflict" views.
        val errObj = getGson().fromJson(errStr, BindConflict::class.java)
        ImageLoaders
            .userAvatarLoader()
            .loadByUserId(this, errObj.old.fcid, findViewById<RoundedImageView>(R.id.avatarCurr))
        findViewById<TextView>(R.id.nameCurr).text = errObj.old.name
        // The phone line is written only when non-blank; otherwise the layout's own text stays.
        if (errObj.old.phone.isNotBlank()) {
            findViewById<TextView>(R.id.description).text = "手机号：${errObj.old.phone}"
        }

        ImageLoaders
            .userAvatarLoader()
            .loadByUserId(this, errObj.new.fcid, findViewById<RoundedImageView>(R.id.avatarConflict))
        findViewById<TextView>(R.id.nameConflict).text = errObj.new.name
        if (errObj.new.phone.isNotBlank()) {
            findViewById<TextView>(R.id.tvPhone).text = "手机号：${errObj.new.phone}"
        }

        findViewById<Button>(R.id.button).setOnClickListener {
            // The token is read at click time, so every retry reuses the same launching extra.
            val keyCloakToken = intent.getStringExtra(KEY_CLOAK_TOKEN)
            val bindApi = BindApiProvider.getBindApi()

            loadingDialog.show()
            // bound to the activity lifecycle until its DESTROY event
            bindApi.bind(BindParam("cover", keyCloakToken)).bindUntilEvent(this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)
                .asyncIO()
                .subscribe({
                    loadingDialog.dismiss()
                    // The id is saved before finish so credentials are updated by the time the
                    // caller resumes.
                    saveKeycloakId(it.id)

                    Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()

                }, {
                    // Failure only dismisses the dialog, so the user can press the button again.
                    Log.e("BindConflictActivity", it, "bindApi.bind")
                    loadingDialog.dismiss()
                    Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show()
                })
        }
    }

    private fun saveKeycloakId(id: String?) {
        // A null or blank id is ignored, leaving any stored keycloakId unchanged.
        if (id.isNullOrBlank()) {
            return
        }
        // This needs an active session; without one, !! throws.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val cfg = session.homeServerConfig
        val payload = cfg.credentials.payload
        payload["keycloakId"] = id
        // The mutated config is passed back to loginStorage after its payload map is edited.
        ServiceFactory.getInstance().sessionManager.loginStorage.replaceCredentials(cfg)
    }

}
