/*
 * Shows the files of one shared-disk group as a paged list with pull-to-refresh, an empty state
 * and a per-file action sheet. Every load goes through the view model with the group id, a page
 * size of 20 and a filter that depends on hasCustomer, and the files observer either replaces the
 * list on page 0 or appends later pages. RxBus events keep the list in step with changes made
 * elsewhere: a delete event drops the matching row, and a stub event reloads from page 0. Tapping
 * a file either opens its detail screen or, when a roomId was passed in, sends the file into that
 * room.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.model.space.SharedDiskFile
import com.syvonix.finochat.model.space.SharedDiskGroup
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.shareddisk.upload.canPreview
import com.syvonix.finochat.netdisk.shareddisk.upload.downloadFile
import com.syvonix.finochat.netdisk.shareddisk.upload.forwardFile
import com.syvonix.finochat.netdisk.shareddisk.upload.shareToAdviserZone
import com.syvonix.finochat.netdisk.shareddisk.viewmodel.SharedDiskViewModel
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.utility.utils.attrColor
import com.google.gson.JsonParser
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/**
 *  Description:网盘文件列表
 *
 *
 */
class SharedDiskFragment : BaseFragment() {
    private val viewModel: SharedDiskViewModel by lazy {
        ViewModelProviders.of(this).get(SharedDiskViewModel::class.java)
    }

    /**
     * Read from the arguments on first use; every load dereferences group!!.id, so the fragment
     * needs a group under "EXTRA_FILE_GROUP" or the first load throws.
     */
    private val group: SharedDiskGroup? by lazy {
        arguments!!.getParcelable<SharedDiskGroup>("EXTRA_FILE_GROUP")
    }

    /**
     * Defaults to true when the argument is absent and is only passed on to the adapter
     * constructor.
     */
    private val sharedDiskPermission: Boolean by lazy {
        arguments!!.getBoolean("sharedDiskPermission", true)
    }

    /**
     * Chooses the fourth argument of every loadFilesByGroup call: 2 when true, null otherwise.
     */
    private val hasCustomer: Boolean by lazy {
        arguments!!.getBoolean("hasCustomer", false)
    }

    /**
     * A non-empty roomId switches item taps from opening the detail screen to sending the file as
     * a message.
     */
    private val roomId: String? by lazy {
        arguments!!.getString("roomId")
    }


    lateinit var fileAdapter: SharedDiskFileAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shared_disk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh asks again for page 0; the spinner is cleared in the files observer, not
        // here.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            viewModel.loadFilesByGroup(group!!.id, 0, 20, if (hasCustomer) {
                2
            } else {
                null
            })
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeColors(context!!.attrColor(R.attr.TP_color_normal))

        val adapter = SharedDiskFileAdapter(sharedDiskPermission)
        // The listener keeps the fragment so the delete action in the sheet can reach
        // showDeleteDialog.
        val listener = FileItemClickListener(adapter, this)
        adapter.listener = listener
        // First load of page 0; its result is handled by the files observer registered further
        // down.
        viewModel.loadFilesByGroup(group!!.id, 0, 20, if (hasCustomer) {
            2
        } else {
            null
        })
        fileAdapter = adapter
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_file)
        val mLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(dividerItemDecoration(activity!!, requireActivity().dip(10), Color.parseColor("#efeff4")))
        recyclerView.adapter = fileAdapter

        // The page number from the scroll listener is forwarded unchanged, always with size 20 and
        // the same hasCustomer filter.
        val scrollListener = EndlessRecyclerViewScrollListener(recyclerView.layoutManager!!, { page, _, _ ->
            viewModel.loadFilesByGroup(group!!.id, page, 20, if (hasCustomer) {
                2
            } else {
                null
            })
        })
        recyclerView.addOnScrollListener(scrollListener)

        // Looks up the same rv_file list so the status manager can switch it between the empty
        // layout and the list.
        val rvFile = requireView().findViewById<RecyclerView>(R.id.rv_file)
        val layoutBuilder = StatusLayoutManager.Builder(rvFile)
        layoutBuilder.setDefaultLayoutsBackgroundColor(Color.parseColor("#f6f6f6"))
        layoutBuilder.setEmptyLayout(emptyLayout(context!!,
                R.drawable.turkey_shareddisk_file_empty, getString(R.string.net_empty_file_hint),R.layout.empty_net_file))
        val mState = layoutBuilder.build()

        observe(viewModel.files) {
            // Page 0 replaces the contents: an empty result shows the empty layout, while a
            // non-empty one sets the files, shows the list and resets the scroll listener so
            // paging starts over. Later pages append, and an empty page marks that no more data
            // remains, which stops further page requests.
            if (it.page == 0) {
                if (it.content.isEmpty()) {
                    mState.showEmptyLayout()
                } else {
                    fileAdapter.setFiles(it.content as ArrayList<SharedDiskFile>)
                    mState.showSuccessLayout()
                    scrollListener.resetState()
                }
            } else {
                fileAdapter.addFiles(it.content)
                scrollListener.setHasMoreData(it.content.isNotEmpty())
            }

            // Runs for every emission on either branch, so both refreshes and page loads end the
            // refresh spinner.
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            swipeRefreshLayout.isRefreshing = false
        }
        observe(viewModel.deletedId) {
            // An empty deleted id is reported as a failure; any other value is reported as
            // success.
            val result = if (it.isNotEmpty()) getString(R.string.net_del_ok) else getString(R.string.net_del_failed)
            Toast.makeText(requireActivity(), result, Toast.LENGTH_SHORT).show()

        }

        // A DelFileEvent removes the adapter entry whose netdiskId equals the event id; when no
        // entry matches, nothing changes.
        val delFileEventSub = RxBus.asObservable()
                .filter { it is DelFileEvent }
                .cast(DelFileEvent::class.java)
                .asyncIO()
                .subscribe {
                    val removeFile = fileAdapter.files.find { item -> item.netdiskId == it.id }
                    if (removeFile != null) {
                        fileAdapter.removeFile(removeFile)
                    }
                }
        // Both bus subscriptions are handed to onDestroyDisposer so they are disposed together
        // with it.
        onDestroyDisposer.add(delFileEventSub)

        // Any SharedDiskStub on the bus triggers a fresh load of page 0, and its result replaces
        // the list through the files observer.
        val addFileEventSub = RxBus.asObservable()
                .filter { it is SharedDiskStub }
                .cast(SharedDiskStub::class.java)
                .asyncIO()
                .subscribe {
                    viewModel.loadFilesByGroup(group!!.id, 0, 20, if (hasCustomer) {
                        2
                    } else {
                        null
                    })
                }

        onDestroyDisposer.add(addFileEventSub)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

    /**
     * On confirm, the row is removed from the adapter right away without waiting for the view
     * model; the outcome is only reported later by the deletedId toast.
     */
    private fun showDeleteDialog(file: SharedDiskFile) {
        activity?.alert(Appcompat) {
            title = getString(R.string.net_del_file_title)
            positiveButton(R.string.delete) {
                viewModel.deleteFile(file.netdiskId)
                fileAdapter.removeFile(file)
            }
            negativeButton(R.string.cancel) {}
        }?.show()
    }

    private class FileItemClickListener(private val adapter: SharedDiskFileAdapter, private val fragment: SharedDiskFragment) : SharedDiskFileAdapter.FileActionListener {
        /**
         * Without a roomId, the detail activity is opened with the file id and whether it can be
         * previewed. With a roomId, file.content is parsed as JSON and its "url" is overwritten
         * with netdiskId. The result is turned into a message, which gets the same id as its URL
         * when it is a MediaMessage, and is sent to that room in the current session before the
         * activity finishes. If there is no session or room, nothing is sent and the screen stays
         * open.
         */
        override fun onItemClick(file: SharedDiskFile, position: Int) {
            if (fragment.roomId.isNullOrEmpty()) {
                fragment.requireActivity().startActivity<SharedDetailActivity>("EXTRA_NETDISK_ID" to file.netdiskId,
                        "isPublishView" to canPreview(file))
            } else {
                val new = JSONObject(file.content).put("url", file.netdiskId).toString()
                val msg = JsonUtils.toMessage(JsonParser().parse(new))
                (msg as? MediaMessage)?.setUrl(null, file.netdiskId)
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(fragment.roomId)?.let {
                    MessageSendService(ServiceFactory.getInstance().sessionManager.currentSession!!, it).send(msg)
                    fragment.activity?.finish()
                }
            }

        }

        /**
         * Menu ids 0 to 4 are fixed: 0 is added only for previewable files and 3 only when the
         * adapter is editable, so the visible items vary while the ids handled below stay the
         * same.
         */
        override fun onShareMoreClick(file: SharedDiskFile, position: Int) {
            val builder = com.kennyc.bottomsheet.BottomSheet.Builder(fragment.context)
            if (canPreview(file)) {
                builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(fragment.context, 0, fragment.getString(R.string.net_publish_view), null))
            }
            builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(fragment.context, 1, fragment.getString(R.string.forward), null))
            builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(fragment.context, 2, fragment.getString(R.string.fc_save_to_phone), null))
            if (adapter.editable) {
                builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(fragment.context, 3, fragment.getString(R.string.delete), null))
            }
            builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(fragment.context, 4, fragment.getString(R.string.cancel), null))
            builder.setListener(object : com.kennyc.bottomsheet.BottomSheetListener {
                override fun onSheetDismissed(bottomSheet: com.kennyc.bottomsheet.BottomSheet, data: Any?, dismissEvent: Int) {
                }

                override fun onSheetItemSelected(bottomSheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem?, data: Any?) {
                    // Id 4 (cancel) and a null item match no branch, so the sheet simply closes.
                    when (item?.itemId) {
                        0 -> shareToAdviserZone(fragment.activity!!, file)
                        1 -> forwardFile(fragment.activity!!, file)
                        2 -> downloadFile(fragment.activity!!, file)
                        3 -> fragment.showDeleteDialog(file)
                    }

                }

                override fun onSheetShown(bottomSheet: com.kennyc.bottomsheet.BottomSheet, data: Any?) {
                }
            })
            builder.show()
        }
    }
}
