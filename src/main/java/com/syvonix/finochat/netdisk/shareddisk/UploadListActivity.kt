/*
 * Shows a shared disk's upload queue and lets the user add, restart, cancel or delete uploads.
 * onCreate binds to ShareFileUploadService. Once it connects, the screen registers as its
 * listener, queues any files passed in by the launching intent, and fills the list from the
 * service's tasks. Later status callbacks reload that list, while progress updates go straight to
 * the adapter. More files come back from UploadFileActivity through onActivityResult, and
 * onDestroy clears the listener before unbinding.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.NetDiskType
import com.syvonix.finochat.model.space.SharedDiskGroup
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.shareddisk.upload.ExtSharedDataItem
import com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.ServiceFactory

import io.reactivex.Single

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_upload_list.*

import org.jetbrains.anko.startActivityForResult
import org.gallarel.androidsdk.rest.model.Event

class UploadListActivity : BaseActivity() {

    companion object

    /**
     * Read lazily from the launching intent, so each is null when its extra is absent; groups is
     * only passed on to the file picker.
     */
    private val groups by lazy {
        intent.getParcelableArrayListExtra<SharedDiskGroup>("EXTRA_FILE_GROUPS")
    }

    private val group by lazy {
        intent.getParcelableExtra<SharedDiskGroup>("EXTRA_FILE_GROUP")
    }

    private val type by lazy {
        intent.getParcelableExtra<NetDiskType>("EXTRA_FILE_TYPE")
    }

    /**
     * Assigned in onCreate before binding, so listener callbacks that use it run after it exists.
     */
    private lateinit var fileAdapter: UploadListAdapter
    /**
     * Null until the connection callback runs and again after a disconnect, so every use goes
     * through a safe call and does nothing while unbound.
     */
    private var uploadService: ShareFileUploadService? = null

    /**
     * This object is both the connection and the upload listener. It is registered on connect and
     * cleared on disconnect or destroy, so no callbacks arrive while unbound.
     */
    private val serviceConnection = object : ServiceConnection, FileUploadListener {
        override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {

        }

        override fun onProgressChanged(fileId: String, progress: Int) {
            fileAdapter.updateProgress(fileId, progress)
        }

        // Statuses 1, 3 and 4 reload the list at once, and 1 also scrolls to the top; 5 waits 500
        // ms before reloading; any other status is ignored.
        override fun onStatusChanged(fileId: String, status: Int) {
            when (status) {
                1 -> {
                    runOnUiThread {
                        refreshFiles()
                        rv_upload.scrollToPosition(0)
                    }
                }
                4 -> {
                    val item = uploadService?.getUploadTasks()
                            ?.find { it.file.id == fileId }
                    val code = item?.file?.rspCode
                    // 406: storage is full
                    if (code == 406) {
                        Toast.makeText(this@UploadListActivity, R.string.fc_storage_is_full_tip, Toast.LENGTH_SHORT).show()
                    }
                    refreshFiles()
                }
                5 -> {
                    // On success the delayed reload is followed by a SharedDiskStub post on RxBus;
                    // on error the list is still reloaded, just without the post.
                    Single.timer(500, TimeUnit.MILLISECONDS).asyncIO()
                            .subscribe({
                        refreshFiles()
                        //通知共享盘刷新
                        RxBus.post(SharedDiskStub())
                    }, {
                        refreshFiles()
                    })
                }
                3 -> {
                    refreshFiles()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            uploadService?.setListener(null)
            uploadService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as ShareFileUploadService.ServiceBinder
            uploadService = binder.getService()
            uploadService?.setListener(this)
            // Files passed in by the launching intent start uploading only when the files, type
            // and group extras are all present, and only on the first creation of the screen.
            // Otherwise the screen just lists existing tasks.
            if (sharedDateItems != null && type != null && group != null) {
                // Every file is wrapped with the same type and group from the intent before being
                // handed to the service in one batch.
                val items = ArrayList(this@UploadListActivity.sharedDateItems.map { file -> ExtSharedDataItem(file, type, group) })
                uploadService?.startUpload(this@UploadListActivity, items)
            }
            // Runs whether or not anything was queued, so a bound screen always shows the
            // service's current tasks.
            refreshFiles()
        }

    }

    private val sharedDateItems by lazy {
        intent.getParcelableArrayListExtra<SharedDataItem>("EXTRA_FILES")
    }

    /**
     * requestCode is not checked, so any OK result carrying EXTRA_FILES is queued; if the service
     * is not bound yet, the files are not queued.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        data?.let {
            val group = it.getParcelableExtra<SharedDiskGroup>("EXTRA_FILE_GROUP")
            val type = it.getParcelableExtra<NetDiskType>("EXTRA_FILE_TYPE")
            it.getParcelableArrayListExtra<SharedDataItem>("EXTRA_FILES")?.let {
                // Type and group come from the result intent, not from this screen's own extras.
                val items = ArrayList(it.map { file -> ExtSharedDataItem(file, type!!, group!!) })
                uploadService?.startUpload(this@UploadListActivity, items)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_list)
        initToolBar(tb_upload_list)

        fileAdapter = UploadListAdapter()
        val recyclerView = rv_upload
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = fileAdapter
        // Cancel (256) and delete (258) also drop the row from the adapter right away; restart
        // (257) leaves the row for status callbacks to update.
        fileAdapter.actionListener = { info, action ->
            when (action) {
                256 -> {
                    uploadService?.cancelUpload(this, info.file)
                    fileAdapter.removeFile(info)
                }
                257 -> {
                    uploadService?.startUploadFile(this, info.file)
                }
                258 -> {
                    uploadService?.deleteUpload(this, info.file)
                    fileAdapter.removeFile(info)
                }

            }
        }

        // A recreated screen finds its files queued already, so it drops them before binding.
        if (savedInstanceState != null) intent.removeExtra("EXTRA_FILES")
        // This local intent shadows the activity's intent. BIND_AUTO_CREATE starts the service if
        // it is not running, and the queued files are sent only from onServiceConnected.
        val intent = Intent(this, ShareFileUploadService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Cleared here because Android does not call onServiceDisconnected after a normal unbind.
        uploadService?.setListener(null)
        unbindService(serviceConnection)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fc_menu_share_disk, menu)
        // Inflates the shared disk menu but hides its menu_upload_task entry.
        menu.findItem(R.id.menu_upload_task).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_upload -> {
                // The picker's OK result comes back to onActivityResult with the chosen files,
                // type and group.
                startActivityForResult<UploadFileActivity>(256,
                        "EXTRA_FILE_GROUPS" to groups,
                        "EXTRA_IS_FROM_LIST" to true
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The offline toast is only a warning; the list is still reloaded from the service, and
     * nothing changes while unbound.
     */
    private fun refreshFiles() {
        val networkManager = ServiceFactory.getInstance().networkManager
        if (!networkManager.isNetworkConnected) {
            Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show()
        }

        uploadService?.getUploadTasks()?.let {
            // Gives the adapter its own list rather than the collection the service returned.
            val items = ArrayList(it)
            fileAdapter.items = items
        }
    }
}
