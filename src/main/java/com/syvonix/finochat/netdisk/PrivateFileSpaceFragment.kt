/*
 * Adds uploading to the file space screen inherited from FileSpaceFragment. onCreate binds
 * FileUploadService, and the conn object serves both as the service connection and as the upload
 * listener. Its status and progress callbacks update the adapter's upload rows and the action bar
 * subtitle on the UI thread. The upload menu item opens a bottom sheet, then a storage permission
 * check, then a picker; onActivityResult turns the picked URIs into SharedDataItems for
 * startUpload. fileUploadService is null until the service connects and again after disconnect or
 * onDestroy, so every use goes through a safe call or an early return.
 */
package com.syvonix.finochat.netdisk

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.Log

@Route(path = "/finonetdisk/privateFileSpaceFragment")
open class PrivateFileSpaceFragment: FileSpaceFragment() {

    private val hasOptionsMenu : Boolean? by lazy {
        arguments?.getBoolean("hasMenu")
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy; while null,
     * uploads can't start and upload rows aren't refreshed.
     */
    private var fileUploadService: FileUploadService? = null

    /**
     * One object plays both roles, so onServiceConnected can register it as the service's listener
     * by passing this.
     */
    private val conn = object : ServiceConnection, FileUploadListener {

        override fun onStatusChanged(fileId: String, status: Int) {
            Log.i(TAG, "onStatusChanged($fileId, $status)")
            // Every callback posts its view work through runOnUiThread, which keeps adapter and
            // view updates on the main thread whatever thread the service calls from.
            requireActivity().runOnUiThread {
                reloadUploadFiles()
            }

            when (status) {
                4 -> {
                    // Takes the response code of the upload with this id; if no upload has that
                    // id, code is null and no toast is shown.
                    val code = fileUploadService?.uploadFiles?.firstOrNull { it.id == fileId }?.rspCode
                    if (code == 406) {
                        requireActivity().runOnUiThread {
                            Toast.makeText(requireActivity(), R.string.fc_storage_is_full_tip, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                1 -> {
                    requireActivity().runOnUiThread {
                        requireView().findViewById<RecyclerView>(R.id.rvFiles).scrollToPosition(0)
                    }
                }
                5 -> {
                    // Waits 500 ms and then calls reload, which also merges the upload list again;
                    // the error branch reloads too, so the list refreshes either way.
                    Single.timer(500, TimeUnit.MILLISECONDS)
                    .asyncIO()
                    .subscribe(
                            {
                                reload()
                            },
                            {
                                reload()
                                Log.e(TAG, it.localizedMessage)
                            }
                    )
                }
            }
        }

        override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {
        }

        override fun onProgressChanged(fileId: String, progress: Int) {
            requireActivity().runOnUiThread {
                // Progress updates only the matching row and the subtitle, not the whole upload
                // list.
                filesAdapter.notifyUploadProgress(fileId, progress)
                refreshSubTitle()
            }
        }


        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Registers this listener and then pulls in uploads the service already holds, so
            // uploads started before the fragment bound still appear.
            fileUploadService = (service as FileUploadService.FileUploadBinder).service
            fileUploadService?.setFileUploadListener(this)
            reloadUploadFiles()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Detaches the listener before dropping the reference so the service can't call into
            // this fragment afterwards.
            fileUploadService?.setFileUploadListener(null)
            fileUploadService = null
        }
    }

    private fun chooseFromAlbum() {
        // Both pickers need the storage permission; checkPermissions receives the launcher as a
        // function reference.
        activity?.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchAlbum)
    }

    private fun chooseFromFileSystem() {
        activity?.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchFileSystem)
    }

    private fun launchAlbum() {
        // From Android Q the system picker is used for a single image; older versions use Matisse
        // with images or videos, one media type per pick, up to 9 images or 1 video, with a
        // GifSizeFilter of 320, 320 and 3 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val selectIntent = Intent(Intent.ACTION_PICK)
            selectIntent.type = "image/*";

            startActivityForResult(selectIntent, REQ_CODE_ALBUM)

        } else {
            Matisse.from(this)
                    .choose(MimeType.ofImage() + MimeType.ofVideo())
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .showSingleMediaType(true)
                    .maxSelectablePerMediaType(9, 1)
                    .addFilter(GifSizeFilter(320, 320, 3 * 1024 * 1024))
                    .gridExpectedSize(requireActivity().dip(120))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.7f)
                    .imageEngine(MatisseGlideEngine())
                    .forResult(REQ_CODE_ALBUM);
        }
    }

    private fun launchFileSystem() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Lets the user pick only one file of any MIME type.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        intent.type = "*/*"
        startActivityForResult(intent, REQ_CODE_FILES)
    }

    /**
     * Rules are checked in order: no uploads clears the subtitle, any status 4 shows the error
     * string, all status 5 shows the complete string, and otherwise the progress of status 1 items
     * is added up. For example, items with progress 30 and 50 at status 1 plus one at status 5
     * give 80 to the file_uploading string.
     */
    private fun refreshSubTitle() {
        val uploadFiles = fileUploadService?.uploadFiles
        val bar = (activity as AppCompatActivity?)?.supportActionBar
        if (uploadFiles == null || uploadFiles.isEmpty()) {
            bar?.subtitle = null
            return
        }

        if (uploadFiles.any { it.status == 4 }) {
            bar?.setSubtitle(R.string.file_upload_error)
            return
        }

        if (uploadFiles.all { it.status == 5 }) {
            bar?.setSubtitle(R.string.file_upload_complete)
            return
        }

        val progressSum = uploadFiles.filter { it.status == 1 }
                .map { it.progress }
                .sum()

        bar?.subtitle = context?.getString(R.string.file_uploading, progressSum)
    }

    private fun reloadUploadFiles() {
        // If the service isn't bound yet, the adapter is left alone, but the subtitle below is
        // still refreshed.
        fileUploadService?.uploadFiles?.let {
            filesAdapter.updateUploadFiles(it)
            // The error layout appears only when both the space file list and the upload list are
            // empty.
            if (filesAdapter.getSpaceFiles().isEmpty() && filesAdapter.getUploadFiles().isEmpty()) {
                statusLayoutManager.showErrorLayout()
            } else {
                statusLayoutManager.showSuccessLayout()
            }
        }

        refreshSubTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers leave nothing to upload.
        if (resultCode != RESULT_OK) {
            return
        }

        var dataItems: ArrayList<SharedDataItem>
        when (requestCode) {
            REQ_CODE_FILES -> {
                // Reads URIs from the result Intent first and falls back to its extras bundle when
                // none are found.
                dataItems = ArrayList(SharedDataItem.listSharedDataItems(data))
                if (dataItems.isEmpty()) {
                    dataItems = SharedDataItem.getSharedDataItemsFromBundle(data?.extras)
                }
                // If the fragment has lost its context or the service isn't bound, the picked
                // files are dropped without notice.
                val context = context ?: return
                val service = fileUploadService ?: return
                service.startUpload(context, SharedDataItem.getValidSharedDataItems(context, dataItems))
            }
            REQ_CODE_ALBUM -> {
                // Defaults to true both when data is null and when the extra is missing.
                val originalEnable: Boolean = data?.getBooleanExtra("extra_result_original_enable", true) ?: true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dataItems = ArrayList()
                    // The Q+ picker returns a single URI in data.
                    data?.data?.let {
                        dataItems.add(SharedDataItem(it))
                    }
                    if (dataItems.isEmpty()) {
                        dataItems = SharedDataItem.getSharedDataItemsFromBundle(data?.extras)
                    }
                } else {
                    dataItems = ArrayList()
                    // Matisse returns the selected URIs as a list; each becomes one
                    // SharedDataItem.
                    for (item in Matisse.obtainResult(data)) {
                        dataItems.add(SharedDataItem(item))
                    }

                    if (dataItems.isEmpty()) {
                        dataItems = SharedDataItem.getSharedDataItemsFromBundle(data?.extras)
                    }
                }
                val context = context ?: return
                // getValidSharedDataItems filters the list, and the original flag is then set on
                // every item that remains.
                val itemList = SharedDataItem.getValidSharedDataItems(context, dataItems).apply {
                    forEach {
                        it.isOriginalEnable = originalEnable
                    }
                }
                val service = fileUploadService ?: return
                service.startUpload(context, itemList)
        }
        }
    }

    override fun onBindViewModel() {
        super.onBindViewModel()
        // Null capacity values are ignored, so the adapter keeps the last value it received.
        observe(viewModel.capacity) {
            if (it != null) {
                filesAdapter.setCapacity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Binding here pairs with unbindService in onDestroy; BIND_AUTO_CREATE starts the service
        // if it isn't running.
        activity?.bindService(Intent(activity, FileUploadService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fc_menu_file_space, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared before unbinding, so late callbacks can't reach a destroyed
        // fragment.
        fileUploadService?.setFileUploadListener(null)
        fileUploadService = null
        context?.unbindService(conn)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.upload -> {
                // Opens the source choice sheet, then still returns the superclass result.
                showUploadSelectMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter reports a flag per file: true starts the upload again, false cancels it;
        // context!! throws if the fragment is detached.
        filesAdapter.setOnUploadAction { file, reload ->
            if (reload) {
                fileUploadService?.startUpload(this@PrivateFileSpaceFragment.context!!, file)
            } else {
                fileUploadService?.cancelUpload(this@PrivateFileSpaceFragment.context!!, file)
            }
        }
    }

    override fun reload() {
        // Extends the inherited reload so upload rows are merged back after the space files are
        // reloaded.
        super.reload()
        reloadUploadFiles()
    }


    private fun showUploadSelectMenu() {
        // Item ids 0 and 1 map to file system and album; id 2, cancel, has no branch, so choosing
        // it only closes the sheet.
        val bottomSheetDialog = com.kennyc.bottomsheet.BottomSheet.Builder(context)
        bottomSheetDialog.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 0, getString(R.string.fc_upload_files_from_native), null))
        bottomSheetDialog.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 1, getString(R.string.fc_upload_files_from_album), null))
        bottomSheetDialog.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(context, 2, getString(R.string.cancel), null))

        bottomSheetDialog.setListener(object : com.kennyc.bottomsheet.BottomSheetListener {
            override fun onSheetItemSelected(bottomSheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem?, `object`: Any?) {
                when (item?.itemId) {
                    0 -> {
                        chooseFromFileSystem()
                    }
                    1 -> {
                        chooseFromAlbum()
                    }
                }
            }

            override fun onSheetShown(bottomSheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?) {

            }

            override fun onSheetDismissed(bottomSheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?, dismissEvent: Int) {

            }
        })

        bottomSheetDialog.show()
    }

    companion object {

        private const val TAG = "PrivateFileSpaceFrag"

        /**
         * These codes tell the file picker's result apart from the album picker's in
         * onActivityResult.
         */
        private const val REQ_CODE_FILES = 1

        private const val REQ_CODE_ALBUM= 2
    }
}
