/*
 * Lets the user export and import end-to-end room keys, and turn on cloud syncing of the key
 * secret. Export opens a password dialog whose two fields must match before ExportClickListener
 * passes the password to E2EUtils.exportKeys. ExportCallback then either reports a local save or
 * uploads the result as a text file through FileUploader. Import starts the system file picker,
 * and onActivityResult opens a password dialog that reads the picked file and calls the session's
 * importRoomKeys, then starts a cloud upload on success. The shared loadingDialog is shown before
 * each asynchronous call and dismissed from that call's callbacks, and onResume re-reads
 * CloudSecretManager to sync the switch and the change-password link.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone

import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.crypto.CloudSecretManager
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploader
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.E2EUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.utility.views.LoadingDialog
import com.google.android.material.textfield.TextInputEditText
import com.kennyc.bottomsheet.BottomSheet
import com.kyleduo.switchbutton.SwitchButton

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.RoomMediaMessage
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.ResourceUtils

class SecurityE2EActivity : BaseActivity() {

    /**
     * Assigned in onCreate and shared by import, export and the nested export listeners, so
     * nothing may show it before onCreate has run.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Read once when the activity object is constructed, so import and export both use whichever
     * session was current at that moment.
     */
    private val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()

    /**
     * Built only on first access. The item ids 0, 1 and 2 are matched in the listener below: 0
     * calls showExportDialog(false), the remote upload path, and 1 calls showExportDialog(true),
     * the local save path.
     */
    private val exportSheet by lazy {
        val builder = BottomSheet.Builder(this)
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 0, getString(R.string.export_to_netdisk), null))
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 1, getString(R.string.export_to_local), null))
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 2, getString(R.string.cancel), null))
        builder.setListener(SimpleBottomSheetListener(null, { _, item, _ ->
            when (item.itemId) {
                0 -> showExportDialog(false)
                1 -> showExportDialog(true)
                2 -> dismissImportSheet()
            }
        }))
        builder.create()
    }

    /**
     * Built lazily like exportSheet. Item 0 opens SecurityKeyActivity and item 1 starts the same
     * file picker as the import link.
     */
    private val importSheet by lazy {
        val builder = BottomSheet.Builder(this)
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 0, getString(R.string.import_from_netdisk), null))
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 1, getString(R.string.import_from_local), null))
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 2, getString(R.string.cancel), null))
        builder.setListener(SimpleBottomSheetListener(null, { _, item, _ ->
            when (item.itemId) {
                0 -> startSecurityKeyActivity()
                1 -> pickImportFile()
                2 -> dismissExportSheet()
            }
        }))
        builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_security_e2e)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        // Created once here and reused for every import and export started from this activity.
        loadingDialog = LoadingDialog(this, "正在设置")
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap opens one dialog. bindToLifecycle ends the subscription together with the activity.
        findViewById<TextView>(R.id.exportKey)
            .clicks()
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The export link goes straight to a local export, not through exportSheet.
                showExportDialog(true)
            }

        findViewById<TextView>(R.id.importKey)
            .clicks()
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                pickImportFile()
            }


        // Only a change to on is acted on here. onResume disables the switch once cloud secret is
        // on, so it cannot be turned off from this screen.
        findViewById<SwitchButton>(R.id.cloud_secret_switch)
            .setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(
                        button: CompoundButton,
                        isChecked: Boolean
                    ) {
                        if (isChecked) {
                            (alert {
                                message = "密钥加密后将自动同步到云端,使用了2次加密,服务器无法解析该密码"
                                positiveButton(android.R.string.ok) {
                                    startActivity<PasswordActivity>("type" to "SET_PASSWORD")
                                }
                                negativeButton(android.R.string.cancel) {
                                    // setCheckedNoEvent reverts the switch without calling this
                                    // listener again, which would otherwise reopen the same
                                    // dialog.
                                    val view =
                                        findViewById<SwitchButton>(R.id.cloud_secret_switch)
                                    view.setCheckedNoEvent(false)
                                }
                            }.show() as? Dialog)?.setCancelable(false)

                        }
                    }
                })

        findViewById<TextView>(R.id.changePassword)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity<PasswordActivity>("type" to "VERIFY_PASSWORD")
                }
            })

        // onResume later reads isCloudSecretOn and hasPassword from the same singleton that
        // checkStatus is called on here.
        CloudSecretManager.INSTANCE.checkStatus()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on return from PasswordActivity, so the switch shows whatever state that
        // activity left. setCheckedNoEvent keeps the listener from reopening the confirmation
        // dialog.
        val view = findViewById<SwitchButton>(R.id.cloud_secret_switch)
        view.setCheckedNoEvent(CloudSecretManager.INSTANCE.isCloudSecretOn())
        view.isEnabled = !CloudSecretManager.INSTANCE.isCloudSecretOn()
        val changePasswordTv = findViewById<TextView>(R.id.changePassword)
        // The link is visible only when cloud secret is on and a password exists. For example,
        // cloud secret on with no password keeps it hidden.
        changePasswordTv.isGone = !(CloudSecretManager.INSTANCE.isCloudSecretOn()
                && CloudSecretManager.INSTANCE.hasPassword)
    }

    @SuppressLint("NewApi")
    private fun startSecurityKeyActivity() {
        startActivity<SecurityKeyActivity>()
    }

    private fun pickImportFile() {
        // Accepts any MIME type and a single selection. The result comes back in onActivityResult
        // under GET_ENCRYPTED_FILE_REQUEST_CODE.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            .setType("*/*")

        startActivityForResult(intent, GET_ENCRYPTED_FILE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == GET_ENCRYPTED_FILE_REQUEST_CODE) {
            importKeysFromIntent(data)
        }
    }

    /**
     * Shows a password dialog for the first picked file only. The file itself is read only when
     * the import button is pressed.
     */
    private fun importKeysFromIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val messages = RoomMediaMessage.listRoomMediaMessages(intent)
        // When the intent yields no media messages, no dialog is shown.
        if (messages.size <= 0) {
            return
        }
        val message = messages[0]

        val customView = layoutInflater.inflate(R.layout.fc_dialog_import_e2e, null)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("导入房间秘钥")
        builder.setView(customView)
        val promptPassword =
            customView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
        val importButton = customView.findViewById<Button>(R.id.importKeysButton)
        promptPassword.addTextChangedListener(ImportPasswordWatcher(importButton, promptPassword))
        // Stays disabled until ImportPasswordWatcher sees a non-empty password.
        importButton.isEnabled = false
        val dialog = builder.show()
        importButton.setOnClickListener {
            val password = promptPassword.text.toString()

            val resource = ResourceUtils.openResource(
                applicationContext,
                message.getUri(),
                message.getMimeType(applicationContext)
            )

            // Reads the whole file into memory. On a read failure the stream is closed, the error
            // is toasted, and the early return skips dialog.dismiss, so the dialog stays open for
            // another try.
            val roomKeysAsArray: ByteArray = try {
                val sharedData = resource.mContentStream.readBytes()
                resource.mContentStream.close()
                sharedData
            } catch (e: Exception) {

                try {
                    resource.mContentStream.close()
                } catch (ex: Exception) {
                    Log.e("SecurityE2EActivity", "importKeys(): " + ex.message)
                }

                toast(e.localizedMessage)
                return@setOnClickListener
            }

            // importRoomKeys answers asynchronously, and each of its four callbacks dismisses this
            // loading dialog.
            loadingDialog.show()
            session.crypto
                .importRoomKeys(roomKeysAsArray, password, object : ApiCallback<Void> {
                    override fun onSuccess(info: Void?) {
                        toast("导入成功")

                        loadingDialog.dismiss()

                        // After a successful import the keys are pushed to the cloud. EmptyAction
                        // and IgnoreErrorConsumer discard both completion and any error, so the
                        // user sees nothing from this step.
                        CloudSecretManager.INSTANCE.upload()
                            .subscribe(EmptyAction, IgnoreErrorConsumer)

                    }

                    override fun onNetworkError(e: Exception) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()
                    }

                    override fun onMatrixError(e: MatrixError) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()
                    }

                    override fun onUnexpectedError(e: Exception) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()
                    }
                })

            // The dialog is dismissed as soon as the import starts, not when it finishes.
            dialog.dismiss()
        }
    }

    /**
     * saveToLocal travels through ExportClickListener into E2EUtils.exportKeys and is read again
     * in ExportCallback to decide whether the result is uploaded.
     */
    private fun showExportDialog(saveToLocal: Boolean) {
        val customView = layoutInflater.inflate(R.layout.fc_dialog_export_e2e_keys, null)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("导出房间秘钥")
        builder.setMessage("您即将导出加密的密钥\n1.密钥是您查看端到端加密内容的凭证\n2.该密钥能够解密加密的对话内容\n3.当您在新设备上查看加密对话内容时,需要将该密钥导入\n4.请妥当保管您的密钥文件")
        builder.setView(customView)
        val promptPassword =
            customView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
        val promptConfirmPassword =
            customView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_confirm_passphrase_edit_text)
        val exportButton = customView.findViewById<Button>(R.id.exportKeysButton)
        val watcher = ExportPasswordWatcher(exportButton,promptPassword,promptConfirmPassword)
        promptPassword.addTextChangedListener(watcher)
        promptConfirmPassword.addTextChangedListener(watcher)
        // Stays disabled until ExportPasswordWatcher sees matching, non-empty passwords.
        exportButton.isEnabled = false
        val dialog = builder.show()

        exportButton.setOnClickListener(ExportClickListener(this,promptPassword,saveToLocal,dialog))
    }

    /**
     * A nested class holding the activity as an explicit field. ExportCallback and
     * ExportUploadListener reach the activity and its loadingDialog through this chain of
     * references.
     */
    private class ExportClickListener(
        private val activity: SecurityE2EActivity,
        private val password:TextInputEditText,
        private val saveToLocal:Boolean,
        private val dialog: AlertDialog)
        : View.OnClickListener{

        override fun onClick(v: View?) {
            activity.loadingDialog.show()
            // Only the first password field is sent; the watcher has already required the
            // confirmation field to equal it.
            E2EUtils.exportKeys(
                activity.session,
                activity.applicationContext,
                password.text.toString(),
                saveToLocal,
                ExportCallback(this)
            )
            dialog.dismiss()
        }

        /**
         * info is the export result string. On a local save it is shown to the user after the
         * success text; otherwise it becomes the body of the uploaded file.
         */
        private class ExportCallback(private val clickListener: ExportClickListener) : ApiCallback<String> {
            override fun onSuccess(info: String) {
                Log.d("SecurityE2EActivity",info)
                if(!clickListener.saveToLocal){
                    val uploader = FileUploader(clickListener.activity)
                    uploader.listener = ExportUploadListener(this)
                    // The file name is security_key_ followed by the current local time in
                    // yyyy-MM-dd HH:mm:ss form and then .txt.
                    uploader.uploadFile("security_key_"+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis())+".txt",info,"text/plain",true,"")
                } else {
                    clickListener.activity.toast("导出成功到$info")
                    clickListener.activity.loadingDialog.dismiss()
                }
            }

            /**
             * Only a Matrix error shows its message; the other two failure callbacks just dismiss
             * the loading dialog.
             */
            override fun onMatrixError(e: MatrixError) {
                clickListener.activity.toast(e.error)
                clickListener.activity.loadingDialog.dismiss()
            }

            /**
             * Network and unexpected errors dismiss the loading dialog without telling the user
             * anything.
             */
            override fun onNetworkError(e: Exception?) {
                clickListener.activity.loadingDialog.dismiss()
            }

            override fun onUnexpectedError(e: Exception?) {
                clickListener.activity.loadingDialog.dismiss()
            }

            /**
             * Only status changes are acted on; the event and progress callbacks are empty.
             */
            private class ExportUploadListener(private val exportCallback: ExportCallback):FileUploadListener{
                override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {
                }

                override fun onProgressChanged(fileId: String, percentage: Int) {
                }

                /**
                 * Any status other than 5 or 4 leaves the loading dialog showing.
                 */
                override fun onStatusChanged(fileId: String, status: Int) {
                    // 5: upload finished, 4: upload failed
                    when(status){
                        5 -> {
                            exportCallback.clickListener.activity.toast("导出成功")
                            exportCallback.clickListener.activity.loadingDialog.dismiss()
                        }
                        4 ->{
                            exportCallback.clickListener.activity.toast("导出失败")
                            exportCallback.clickListener.activity.loadingDialog.dismiss()
                        }

                    }
                }

            }
        }

    }

    /**
     * Enables the button only when the first field is non-empty and both fields are equal. For
     * example, "ab" and "ab" enables it, while "ab" and "a", or two empty fields, disable it. One
     * instance watches both fields, so an edit in either one re-checks the pair.
     */
    private class ExportPasswordWatcher(
        private val button: Button,
        private val password1: TextInputEditText,
        private val password2: TextInputEditText
    ) :TextWatcher{
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val isSame = !TextUtils.isEmpty(password1.text) &&
                    TextUtils.equals(password1.text,password2.text)
            button.isEnabled = isSame
        }
    }

    /**
     * Only checks that the single password field is non-empty; the password itself is judged later
     * by importRoomKeys.
     */
    private class ImportPasswordWatcher(
        private val button: Button,
        private val password1: TextInputEditText
    ) :TextWatcher{
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            button.isEnabled = !TextUtils.isEmpty(password1.text)
        }
    }

    /**
     * A no-op completion handler for the cloud upload that follows a successful import.
     */
    private object EmptyAction : Action {
        override fun run() {
        }
    }

    /**
     * Swallows any error from that same post-import cloud upload.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private fun dismissImportSheet() {
        importSheet.dismiss()
    }

    private fun dismissExportSheet() {
        exportSheet.dismiss()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the file picker started by
         * pickImportFile.
         */
        private const val GET_ENCRYPTED_FILE_REQUEST_CODE = 123
    }
}
