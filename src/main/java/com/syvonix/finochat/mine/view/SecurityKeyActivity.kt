/*
 * Lists the user's private net-disk files whose JSON content flags them as secret keys, and
 * imports a chosen one into the current session's room-key store. onCreate builds the list,
 * fetches private files through the NetDiskApi service found via ARouter, keeps only flagged files
 * with SecretKeyFilter and hands them to the adapter through SubmitListConsumer. The subscription
 * lives in privateFilesDisposable until onDestroy disposes it. Tapping a row opens the passphrase
 * dialog in importKeys2. Confirming downloads the file, reads its bytes and passes them with the
 * passphrase to importRoomKeys; success closes the activity.
 */
package com.syvonix.finochat.mine.view

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.api.NetDiskApi
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.views.LoadingDialog
import com.google.android.material.textfield.TextInputEditText

import com.google.gson.JsonParser

import java.io.File

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_security_key.*

import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.util.Log
import org.gallarel.androidsdk.util.ResourceUtils

class SecurityKeyActivity: BaseActivity() {

  /**
   * Set once in onCreate and disposed in onDestroy, so the list request cannot deliver results
   * after the activity is gone.
   */
  private var privateFilesDisposable: Disposable? = null

  /**
   * The same mimeType is used both for the media-cache download and for opening the downloaded
   * file.
   */
  private fun importKeys2(netdiskId: String, mimeType: String) {
    val alertDialogBuilder: AlertDialog.Builder

    val inflater = layoutInflater
    val layout = inflater.inflate(R.layout.fc_dialog_import_e2e, null)

    alertDialogBuilder = AlertDialog.Builder(this@SecurityKeyActivity).apply {
      setTitle("导入房间秘钥")
      setView(layout)
    }

    // Shown only after the downloaded bytes are read, and dismissed by every importRoomKeys
    // callback.
    val loadingDialog = LoadingDialog(this, "正在设置")

    val passwordEditText = layout.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
    val importButton = layout.findViewById<Button>(R.id.importKeysButton).apply {
      // The import button is only enabled while a passphrase is entered
      passwordEditText.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
          this@apply.isEnabled = !TextUtils.isEmpty(passwordEditText.text)
        }
      })
      // Starts disabled because the passphrase field is empty when the dialog opens; the watcher
      // above enables it as soon as text is entered.
      isEnabled = false
    }

    // The dialog returned by show() is kept so the click handler can close it once the import has
    // started.
    val dialog = alertDialogBuilder.show()

    importButton.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val password = passwordEditText.text.toString()
        // The URL combines netdiskId with the current session's authorization. If mediaCache is
        // null the call chain stops and nothing happens. Download errors go to
        // DownloadErrorLogger.
        ServiceFactory.getInstance().sessionManager.mediaCache?.downloadMedia(com.syvonix.finochat.netdisk.api2.NetdiskApi.INSTANCE.getDownloadUrl(netdiskId, null, ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.authorization), mimeType)?.subscribe(Consumer<File> { localFile ->
          val binaryFile = ResourceUtils.openResource(this@SecurityKeyActivity.applicationContext, Uri.fromFile(localFile), mimeType)

          var roomKeys: ByteArray

          try {
            // The buffer is sized from available() and filled by a single read call.
            val available = binaryFile.mContentStream.available()
            roomKeys = ByteArray(available)
            binaryFile.mContentStream.read(roomKeys)
            binaryFile.mContentStream.close()
          } catch (exception: Exception) {
            // The stream is closed again in the error path. A failure while closing is only
            // logged, so the original exception is still the one shown in the toast.
            try {
              binaryFile.mContentStream.close()
            } catch (e: Exception) {
              Log.e(LOG_TAG, "importKeys(): " + e.message)
            }

            Toast.makeText(this@SecurityKeyActivity, exception.localizedMessage, Toast.LENGTH_SHORT).show()
            return@Consumer
          }

          loadingDialog.show()

          // Runs asynchronously. All four callbacks dismiss the loading dialog, and only success
          // finishes the activity.
          ServiceFactory.getInstance().sessionManager.currentSession!!.crypto.importRoomKeys(roomKeys, password, object : ApiCallback<Void> {
            override fun onSuccess(info: Void?) {
              Toast.makeText(this@SecurityKeyActivity, "导入成功", Toast.LENGTH_SHORT).show()
              loadingDialog.dismiss()
              finish()
            }

            override fun onMatrixError(e: MatrixError) {
              Toast.makeText(this@SecurityKeyActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
              loadingDialog.dismiss()
            }

            override fun onNetworkError(e: Exception) {
              Toast.makeText(this@SecurityKeyActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
              loadingDialog.dismiss()
            }

            override fun onUnexpectedError(e: Exception) {
              Toast.makeText(this@SecurityKeyActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
              loadingDialog.dismiss()
            }
          })

          // Runs right after the import is started, not when it completes, so the passphrase
          // dialog closes while the loading dialog stays visible.
          dialog.dismiss()
        }, DownloadErrorLogger)
      }
    })
  }

  companion object {
    /**
     * Used in the log line for stream-close failures during import.
     */
    private const val LOG_TAG = "SecurityKeyActivity"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_security_key)

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    title = "导入秘钥"

    recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)

    recyclerview.addItemDecoration(recyclerview.context.dividerItemDecoration())
    // The click handler passes the file's mime type, or "text/plain" when the message or its mime
    // type is null.
    val adapter = BaseListAdapter<SpaceFile>(DiffItemCallback()).apply {
      item(android.R.layout.simple_list_item_1,
          onBind = TitleBinder,
          onClick = fun (_: RecyclerView.ViewHolder, data: SpaceFile, _: Int) {
            importKeys2(data.netdiskID, (data.message as FileMessage?)?.mimeType
                ?: "text/plain")
          })
    }
    recyclerview.adapter = adapter

    // If ARouter returns no service or privateFiles is null, no subscription is made and the list
    // stays empty. Fetch errors show a toast and are logged.
    privateFilesDisposable = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(NetDiskApi::class.java)
        ?.privateFiles?.map { SecretKeyFilter.apply(it as List<SpaceFile>) }?.subscribe(SubmitListConsumer(adapter), Consumer {
          Toast.makeText(this@SecurityKeyActivity, "获取秘钥列表失败", Toast.LENGTH_SHORT).show()
          com.syvonix.finochat.utils.Log.e("SecurityKeyDialogFrag", "getPrivateFiles", it)
        })

  }

  override fun onDestroy() {
    // Disposed before super so the adapter receives no list after teardown.
    privateFilesDisposable?.dispose()
    super.onDestroy()
  }

  /**
   * The cast to TextView relies on the row layout being simple_list_item_1, whose root view is a
   * TextView. A file without a message gets a null title.
   */
  private object TitleBinder : Function3<RecyclerView.ViewHolder, SpaceFile, Int, Unit> {
    override fun invoke(holder: RecyclerView.ViewHolder, data: SpaceFile, index: Int) {
      holder.itemView.run {
        (this as TextView).text = data.message?.displayTitle
      }
    }
  }

  // Keeps only the files whose JSON content is flagged with "isSecretKey"
  private object SecretKeyFilter : Function<List<SpaceFile>, List<SpaceFile>> {
    /**
     * For each file: a parse failure, non-object content or non-boolean flag throws and is caught
     * as false; a missing key gives null, which ?.let skips. Only true is kept, so
     * {"isSecretKey":true} stays while {"isSecretKey":false} or unparsable text is dropped.
     */
    override fun apply(it: List<SpaceFile>): List<SpaceFile> {
      val pattern = ArrayList<SpaceFile>()
      it.forEach { spaceFile ->

        try {
          val jsonElement = JsonParser().parse(spaceFile.content)

          jsonElement?.asJsonObject?.get("isSecretKey")?.asBoolean
        } catch (exception: Exception) {
          false
        }?.let {
          if (it) {
            pattern.add(spaceFile)
          }
        }
      }
      return pattern
    }
  }

  /**
   * Passes each emitted list to submitList, so the adapter diffs it against the current rows using
   * DiffItemCallback.
   */
  private class SubmitListConsumer(private val adapter: BaseListAdapter<SpaceFile>): Consumer<List<SpaceFile>> {
    override fun accept(t: List<SpaceFile>) {
      adapter.submitList(t)
    }
  }

  /**
   * Only logs, so a failed download leaves the passphrase dialog open and the user sees no
   * message.
   */
  private object DownloadErrorLogger: Consumer<Throwable> {
    override fun accept(t: Throwable) {
      Log.e("SecurityKeyActivity", "download key", t)
    }
  }

}
