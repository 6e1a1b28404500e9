/*
 * Holds the state of a notice being written and sends it. Once connection is bound, the upload
 * service reports an attached file's status and progress into selectedFile and progress.
 * sendTextNotice builds the request from the text, the current session user, the selected file and
 * the chosen users and organizations. An attached file blocks sending while its status is 1, and
 * clearing the model cancels that upload.
 */
package com.syvonix.finowork.notice

import android.app.Application
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finowork.R
import com.syvonix.finowork.api.createNoticeApi
import com.syvonix.finowork.model.CreateNoticeReq
import com.syvonix.finowork.model.NoticeContent
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.OrganizationReceiver
import io.reactivex.Completable
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.Log

class NoticeCreateViewModel(application: Application) : AndroidViewModel(application) {

    var notifyAll: Boolean = false
    var fileUri: String? = null
    /**
     * Taken from the shared item when it is attached, and sent as the notice file's size.
     */
    var fileSize = 0L
    /**
     * Set only while the service is bound through connection; it is null otherwise, so calls on it
     * do nothing.
     */
    private var uploadService: FileUploadService? = null
    var users = arrayListOf<NoticeUser>()
    var organizations = arrayListOf<NoticeOrganization>()

    val completion = MutableLiveData<Unit>()
    val selectedFile = MutableLiveData<UploadFile>()
    val progress = MutableLiveData<Int>()

    var noticeType = "notice"

    private inner class UploadServiceConnection : ServiceConnection, FileUploadListener {

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            binder as FileUploadService.FileUploadBinder
            uploadService = binder.service
            uploadService?.setFileUploadListener(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            uploadService?.setFileUploadListener(null)
            uploadService = null
        }

        /**
         * 上传进度发生变化
         */
        override fun onProgressChanged(fileId: String, progress: Int) {
            Log.i("NoticeCreateActivity", "onProgressChanged($fileId, $progress)")
            // Progress is posted only while the selected file is uploading, whatever file fileId
            // names.
            if (selectedFile.value?.status == 1) {
                this@NoticeCreateViewModel.progress.postValue(progress)
            }
        }

        override fun onStatusChanged(fileId: String, status: Int) {
            Log.i("NoticeCreateActivity", "onStatusChanged($fileId, $status)")
            val uploadFile = uploadService?.uploadFiles?.firstOrNull { it.id == fileId }
            Log.e("NoticeCreateActivity", uploadFile?.mimeType)
            // A file's start (status 1) makes it the selection; its later statuses touch the
            // selection only while it is still that file, so another upload cannot replace it.
            if (status == 1 || selectedFile.value?.id == fileId) {
                // postValue applies later on the main thread, so reading selectedFile.value right
                // after this may still give the previous file.
                selectedFile.postValue(uploadFile)
            }
            if (status == 4) {
                val uploadFile = uploadService?.uploadFiles?.firstOrNull { it.id == fileId }
                // Status 4 with response code 406 shows the storage-full tip.
                if (uploadFile?.rspCode == 406) {
                    Toast.makeText(getApplication(), R.string.fc_storage_is_full_tip, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {
        }
    }

    private fun createNotice(req: CreateNoticeReq): Completable {
        return createNoticeApi().publishNotice(req).asyncIO()
    }

    fun sendTextNotice(text: String): Completable {
        // status 1: the attached file is still uploading
        if (selectedFile.value?.status == 1) {
            return Completable.error(Exception("uploading"))
        }
        val content = NoticeContent("m.text", text)
        // Each !! throws if there is no current session.
        val sender = NoticeUser(
            fcid = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
            name = ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname ?: "",
            avatar = ImageLoaders.userAvatarLoader()
                .getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        )
        val file = selectedFile.value?.let {
            val type = if (it.mimeType.contains("image")) "m.image" else "m.file"
            Log.e("NoticeCreateActivity", "netdisk ${it.netdiskID}")
            // The size is fileSize from attachSharedItem, and the id is the file's netdisk ID when
            // present, else its upload id.
            NoticeFile(type, it.name, it.mimeType, fileSize, it.netdiskID ?: it.id)
        }
        val organizationReceivers = organizations.map { OrganizationReceiver(it.id, it.name) }
        return createNotice(CreateNoticeReq(noticeType, content, file, sender, users, organizationReceivers, notifyAll))
    }

    /**
     * Cancels through the service only if one is bound, but always clears the selection; setting
     * value directly means this must run on the main thread.
     */
    fun cancelUpload() {
        selectedFile.value?.let {
            uploadService?.cancelUpload(ServiceFactory.getInstance().sessionManager.applicationContext, it)
        }
        selectedFile.value = null
    }

    /**
     * The service must be connected first: with no service, fileUri and fileSize are still set,
     * but no upload starts and no status ever arrives.
     */
    fun attachSharedItem(item: SharedDataItem) {
        fileUri = item.uri.toString()
        fileSize = item.getFileSize(getApplication())
        uploadService?.startUpload(ServiceFactory.getInstance().sessionManager.applicationContext, arrayListOf(item))
    }

    /**
     * Cancels any selected upload and detaches the listener, so the service no longer calls into
     * this cleared model.
     */
    override fun onCleared() {
        cancelUpload()
        uploadService?.setFileUploadListener(null)
        uploadService = null
    }

    /**
     * Binding the upload service with this connection is what fills uploadService and registers
     * the listener.
     */
    val connection: ServiceConnection = UploadServiceConnection()
}
