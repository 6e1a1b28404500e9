/*
 * Lets the signed-in user edit their display name: onCreate fills a single-line field with the
 * session user's current name. The complete menu item trims the input, rejects it when empty, and
 * closes straight away when it matches the stored name; otherwise it sends the new name through
 * the account manager. A loading dialog covers the request, and the screen finishes only when the
 * callback reports success, staying open on error so the user can try again.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.views.ClearableEditText
import com.syvonix.utility.views.LoadingDialog
import org.gallarel.androidsdk.data.MyUser

@Route(path = RouterMap.MINE_DISPLAY_NAME_ACTIVITY)
class DisplayNameActivity : BaseActivity() {

    /**
     * Read when the activity object is constructed, so a current session with a non-null user must
     * already exist; if either is missing, the !! operators throw before onCreate runs.
     */
    private val myUser: MyUser =
        ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUser!!

    /**
     * Snapshot of the name taken in onCreate, compared later against the edited text to skip
     * unchanged submissions.
     */
    private var displayName: String? = null

    /**
     * Built on first use, which only happens inside updateDisplayName, so unchanged or empty
     * submissions never create it.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this, "正在设置")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_displayname)
        findViewById<Toolbar>(R.id.toolbar).run {
            initToolBar(this)
        }
        displayName = myUser.displayname
        findViewById<ClearableEditText>(R.id.displayName).run {
            setText(displayName ?: "")
            hint = "未设置"
            // The caret goes to the end of the current name, or to 0 when no name is set and the
            // placeholder hint is shown.
            setSelection(if (displayName == null) 0 else displayName!!.length)
            // Swallow the enter key so the nickname stays on one line
            setOnEditorActionListener { _, _, event -> event?.keyCode == KeyEvent.KEYCODE_ENTER }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            invalidateOptionsMenu()
            findViewById<ClearableEditText>(R.id.displayName).run {
                // Trimming turns an input of only spaces into an empty string, which the check
                // below rejects.
                this.text!!.trim().toString()
            }.let {
                if (it.isEmpty()) {
                    val toast = Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT)
                    toast.show()
                    return super.onOptionsItemSelected(item)
                }
                // Both sides are trimmed, so a stored " Ann " and a typed "Ann" count as
                // unchanged: the success toast shows and the screen closes with no request. A null
                // stored name never equals the non-empty input, so it always goes to the server.
                if (displayName?.trim() == it) {
                    val toast = Toast.makeText(this, "昵称修改成功", Toast.LENGTH_SHORT)
                    toast.show()
                    finish()
                } else {
                    updateDisplayName(it)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The request completes asynchronously; the dialog is dismissed in both the success and error
     * branches, and progress reports are ignored.
     */
    private fun updateDisplayName(name: String) {
        loadingDialog.show()
        ServiceFactory.getInstance().accountManager.setDisplayName(
            name,
            object : FinoCallBack<Void> {
                override fun onSuccess(info: Void?) {
                    Toast.makeText(this@DisplayNameActivity, "昵称修改成功", Toast.LENGTH_SHORT).show()
                    loadingDialog.dismiss()

                    finish()
                }

                override fun onError(code: Int, errorMsg: String?) {
                    Toast.makeText(this@DisplayNameActivity, "昵称修改失败", Toast.LENGTH_SHORT).show()
                    loadingDialog.dismiss()
                }

                override fun onProgress(progress: Int, status: String?) {
                }
            }
        )
    }
}
