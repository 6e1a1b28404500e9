/*
 * An Android screen for editing the remark name and description a user keeps for one contact, and
 * for viewing that contact's tags. onCreate fills both fields from RemarkManager and attaches one
 * shared text watcher, which marks the form as edited and enables the complete menu item. Pressing
 * complete, or confirming the dialog shown on back, calls saveRemark, which writes through
 * RemarkManager and posts RxBus events on success. The tags text loads from contactsApi and
 * reloads when the tags screen returns RESULT_OK for request 512.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.contacts.contactsApi
import com.syvonix.finochat.finocontacts.contact.relationship.tags.model.RemarkNameEvent
import com.syvonix.finochat.model.contact.Remark
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.sdk.AppConfig
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import kotlinx.android.synthetic.main.finocontacts_activity_friend_remarks.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FriendRemarkActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys here must match the ones read by the lazy fields, bindTagsVisibility and
         * loadTagsText.
         */
        fun start(activity: Activity, toFcid: String, displayName: String) {
            activity.startActivity<FriendRemarkActivity>(
                "EXTRA_USER_ID"               to toFcid,
                "EXTRA_USER_DISPLAY_NAME"     to displayName
            )
        }
    }

    /**
     * Resolved on first access, so it must not be read before the intent is available; it is null
     * if the extra is missing.
     */
    private val mUserId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_USER_ID")
    }
    private val mRawName by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_USER_DISPLAY_NAME")
    }

    /**
     * Holds the stored remark name, not the text shown. With no stored remark and display name
     * "Ann" shown, editing and then restoring "Ann" still compares "Ann" with null, so back shows
     * the save dialog.
     */
    private var initialRemarkName: String? = null
    private var initialDescription: String? = null
    /**
     * Set by any edit after the watcher is attached and never reset.
     */
    private var remarkEdited = false
    private var completeMenuItem: MenuItem? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_remarks)
        initToolBar(toolbar)
        initRemarkFields()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Because the item is disabled every time the menu is prepared, the invalidateOptionsMenu
        // call in the complete branch turns it off again.
        completeMenuItem = menu?.findItem(R.id.complete)
        completeMenuItem?.isEnabled = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The dialog appears only when the form was edited and a trimmed field differs from
            // its initial value. In that case the method returns without finishing, and otherwise
            // it falls through to finish().
            android.R.id.home -> {
                // 如果备注姓名和备注描述发送变化，弹出保存确认框；否则，直接finish
                if (remarkEdited) {
                    val remarkName = remarkName.text.toString().trim()
                    val remarkDescription = remarkDescription.text.toString().trim()
                    if (!TextUtils.equals(remarkName, initialRemarkName) || !TextUtils.equals(remarkDescription, initialDescription)) {
                        showSaveConfirmDialog()
                        return true
                    }
                }
            }

            R.id.complete -> {
                // saveRemark runs asynchronously, so finish() below executes before the success or
                // failure toast appears.
                invalidateOptionsMenu()
                saveRemark()
            }

            else -> return true
        }
        finish()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 512 is the request code that bindTagsVisibility passes to FriendTagsActivity.start.
            if (requestCode == 512) {
                loadTagsText()
            }
        }
    }

    private val remarkTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Programmatic changes also trigger this, which is why initRemarkFields attaches the
        // watcher only after the initial setText.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            remarkEdited = true
            completeMenuItem?.isEnabled = true
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }


    /**
     * The tags row shows only when the app config's personInfoTag flag is set.
     */
    private fun bindTagsVisibility() {
         val appConfig: AppConfig = ServiceFactory.getInstance().options.appConfig
         if (appConfig.contact.personInfoTag) {
             tagTitle.visibility = View.VISIBLE
             tagContainer.visibility = View.VISIBLE
             tagContainer.setOnClickListener {
                 val toFcid = intent.getStringExtra("EXTRA_USER_ID")
                 FriendTagsActivity.start(this, toFcid, 512)
             }
         } else {
             tagTitle.visibility = View.GONE
             tagContainer.visibility = View.GONE
         }
    }

    private fun loadTagsText() {
        val toFcid = intent.getStringExtra("EXTRA_USER_ID")
        onDestroyDisposer.add(contactsApi.getTagsFromFriend(toFcid)
            .map {
            // Tags are joined with a full-width comma, so ["a","b"] becomes "a，b".
            it.joinToString ( separator = "，")
        }.asyncIO().subscribe( {
            tagsText.text = it
        }, {
            // On error the message is only logged and the current tags text stays.
            Log.e("FriendRemarkActivity", "initTagsString()", it)
        }))
    }

    /**
     * loadTagsText runs before the visibility check, so tags are fetched even when the row ends up
     * hidden.
     */
    private fun initRemarkFields() {
        initialRemarkName = ""
        val remark = RemarkManager.getRemark(mUserId)
        // A blank stored name falls back to the display name passed to start.
        val finalRemarkName = if (remark?.remarkName.isNullOrBlank()) {
            mRawName
        } else {
            remark?.remarkName
        }
        remarkName.setText(finalRemarkName)
        // Puts the cursor at the end of the text, or at 0 when there is no text.
        remarkName.setSelection(finalRemarkName?.length ?: 0)
        remarkName.addTextChangedListener(remarkTextWatcher)
        initialRemarkName = remark?.remarkName

        initialDescription = ""
        remarkDescription.setText(remark?.desc)
        remarkDescription.addTextChangedListener(remarkTextWatcher)
        initialDescription = remark?.desc
        loadTagsText()
        bindTagsVisibility()
    }

    /**
     * Both buttons close the screen; only confirm saves first.
     */
    private fun showSaveConfirmDialog() {
        val bundle = Bundle().apply {
            putInt("ARG_KEY_TITLE_TEXT_SIZE", dip(16))
            putString("ARG_KEY_TITLE", "保存本次编辑?")
            putString("ARG_KEY_CONFIRM", "保存")
            putString("ARG_KEY_CANCEL", "不保存")
        }
        val promptDialogFragment = PromptDialogFragment().apply {
            arguments = bundle
            setEventCallback(object : PromptDialogFragment.EventCallback {
                override fun onClose(confirmed: Boolean) {
                    if (confirmed) {
                        saveRemark()
                    }
                    finish()
                }
            })
        }
        promptDialogFragment.show(supportFragmentManager, "PromptDialogFragment")
    }

    private fun saveRemark() {
        // Trimmed blank fields become null in the Remark.
        val name = remarkName.text.toString().trim().ifEmpty { null }
        val desc = remarkDescription.text.toString().trim().ifEmpty { null }
        // The event carries the untrimmed text: "  Ann " is saved as "Ann" but posted as "  Ann ".
        val rawName = remarkName.text.toString()
        // This subscription is not added to onDestroyDisposer, so it can outlive the finish() call
        // made right after saving.
        RemarkManager.setRemark(mUserId, Remark(name, desc)).asyncIO().subscribe({
            toast("修改备注成功")
            RxBus.post(ContactsUIEvent())
            RxBus.post(RemarkNameEvent(mUserId, rawName))
        }, {
            toast("修改备注失败")
            Log.e("FriendRemarkActivity", "setRemark", it)
        })
    }


}
