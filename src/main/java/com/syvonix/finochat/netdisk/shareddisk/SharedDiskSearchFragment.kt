/*
 * Searches shared-disk files as the user types and lets the user act on each result. Debounced
 * text from the search field goes to SharedDiskViewModel.searchFiles, and the searchResults it
 * publishes fill the adapter after zero-size entries are dropped. A StatusLayoutManager switches
 * between the list and an empty view. Tapping a result opens a detail screen, or, when a roomId
 * argument is given, sends the file as a message into that room and closes the activity. The
 * per-item menu leads to preview, forward, save and delete, and the delete outcome comes back
 * through deletedId.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.model.space.SharedDiskFile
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
import com.syvonix.utility.views.ClearableEditText
import com.google.gson.JsonParser
import com.jakewharton.rxbinding2.widget.RxTextView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils
import com.syvonix.utility.utils.showSoftInput
import java.util.concurrent.TimeUnit

class SharedDiskSearchFragment : BaseFragment() {

    /**
     * Fetched lazily on first use and scoped to this fragment, so the observers below and the
     * delete dialog share one instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SharedDiskViewModel::class.java)
    }

    /**
     * Defaults to true when the key is missing and is passed to the adapter constructor;
     * arguments!! throws on first access if the fragment has no arguments bundle.
     */
    private val sharedDiskPermission: Boolean by lazy {
        arguments!!.getBoolean("sharedDiskPermission", true)
    }

    /**
     * Chooses the second argument of searchFiles: 2 when true, null otherwise.
     */
    private val hasCustomer: Boolean by lazy {
        arguments!!.getBoolean("hasCustomer", false)
    }


    /**
     * Null or empty makes item clicks open the detail screen; any other value makes them send the
     * file into that room.
     */
    private val roomId: String? by lazy {
        arguments!!.getString("roomId")
    }

    /**
     * Assigned in onViewCreated, so the delete dialog and the result observers must not run before
     * it.
     */
    private lateinit var fileAdapter: SharedDiskFileAdapter

    /**
     * The row is removed from the adapter as soon as deletion is confirmed, before the view model
     * reports back; a failed delete only shows a toast and does not restore the row.
     */
    private fun showDeleteDialog(file: SharedDiskFile) {
        activity?.run {
            alert(appcompat) {
                title = getString(R.string.net_del_file_title)
                positiveButton(R.string.delete) {
                    viewModel.deleteFile(file.netdiskId)
                    fileAdapter.removeFile(file)
                }
                negativeButton(R.string.cancel) {}
            }.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The soft keyboard is raised on the search field as soon as the view exists.
        requireView().findViewById<ClearableEditText>(R.id.et_search).run {
            context.showSoftInput(this)
        }


        // The adapter@ label lets the menu builder below read this adapter's editable flag rather
        // than a property of the builder.
        fileAdapter = SharedDiskFileAdapter(sharedDiskPermission).apply adapter@{
            listener = object : SharedDiskFileAdapter.FileActionListener {

                override fun onShareMoreClick(file: SharedDiskFile, position: Int) {

                    // Item ids 0 to 4 are matched in onSheetItemSelected; the preview entry
                    // appears only when canPreview is true, and delete appears only when the
                    // adapter is editable.
                    BottomSheet.Builder(context).apply {
                        if (canPreview(file)) {
                            addMenuItem(
                                BottomSheetMenuItem(context, 0, getString(R.string.net_publish_view), null)
                            )
                        }

                        addMenuItem(
                            BottomSheetMenuItem(context, 1, getString(R.string.forward), null)
                        )

                        addMenuItem(
                            BottomSheetMenuItem(context, 2, getString(R.string.fc_save_to_phone), null)
                        )

                        if (this@adapter.editable) {
                            addMenuItem(
                                BottomSheetMenuItem(context, 3, getString(R.string.delete), null)
                            )
                        }

                        addMenuItem(
                            BottomSheetMenuItem(context, 4, getString(R.string.cancel), null)
                        )

                    }.setListener(object : BottomSheetListener {
                        override fun onSheetItemSelected(
                            bottomSheet: BottomSheet,
                            item: MenuItem?,
                            `object`: Any?
                        ) {

                            // Id 4 (cancel) has no branch, so choosing it just closes the sheet;
                            // the other branches use activity!!, which throws if the fragment is
                            // detached by then.
                            when (item?.itemId) {
                                0 -> {
                                    shareToAdviserZone(activity!!, file)
                                }
                                1 -> {
                                    forwardFile(activity!!, file)
                                }
                                2 -> {
                                    downloadFile(activity!!, file)
                                }
                                3 -> {
                                    showDeleteDialog(file)
                                }
                            }

                        }

                        override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {

                        }

                        override fun onSheetDismissed(
                            bottomSheet: BottomSheet,
                            `object`: Any?,
                            dismissEvent: Int
                        ) {

                        }

                    }).show()

                }

                override fun onItemClick(file: SharedDiskFile, position: Int) {
                    if (roomId.isNullOrEmpty()) {
                        startActivity<SharedDetailActivity>(
                            "EXTRA_NETDISK_ID" to file.netdiskId,
                            "isPublishView" to canPreview(file)
                        )
                    } else {
                        // file.content must be JSON object text, or JSONObject throws; its url is
                        // set to the netdisk id before it is converted into a message.
                        val json = JSONObject(file.content).apply { put("url", file.netdiskId) }
                        val jsonStr = json.toString()
                        val msg = JsonUtils.toMessage(JsonParser().parse(jsonStr))
                        (msg as? MediaMessage)?.setUrl(null, file.netdiskId)

                        val session = ServiceFactory.getInstance().sessionManager.currentSession
                        // If there is no session or the room is not found, nothing is sent and the
                        // activity stays open.
                        val room = session?.dataHandler?.getRoom(roomId)
                        room?.let {
                            with(MessageSendService(ServiceFactory.getInstance().sessionManager.currentSession!!, room)) {
                                send(msg)
                            }
                            // The activity finishes only after the send is started, returning the
                            // user to the room.
                            activity?.finish()
                        }

                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_file_searched).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(context.dividerItemDecoration())
            adapter = fileAdapter
        }

        // Wraps the same RecyclerView so the empty layout can be shown in its place when a search
        // has no hits.
        val statusLayoutManager = StatusLayoutManager.Builder(requireView().findViewById<RecyclerView>(R.id.rv_file_searched)).apply {
            setDefaultLayoutsBackgroundColor(Color.parseColor("#f6f6f6"))
            setEmptyLayout(emptyLayout(context!!, 
                R.drawable.common_search_error,
                getString(R.string.net_search_file_hint),
                R.layout.empty_net_file
            ))
        }.build()


        // skip(1) drops the field's current text emitted on subscription, so no search runs at
        // start. The 400 ms debounce means typing "abc" quickly triggers one search for "abc", 400
        // ms after the last key. The subscription is added to onDestroyDisposer.
        RxTextView.textChanges(requireView().findViewById<ClearableEditText>(R.id.et_search))
            .skip(1)
            .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map { it.toString() }
            .subscribe(Consumer {
                viewModel.searchFiles(it, if (hasCustomer) 2 else null)
            })
            .also {
                onDestroyDisposer.add(it)
            }


        observe(viewModel.searchResults) { listData ->
            // Entries with zero size are left out of the results
            val lis = arrayListOf<SharedDiskFile>()
            listData.content.forEach {
                if (it.size != 0L) {
                    lis.add(it)
                }
            }
            // The field is read again at the moment results arrive. If it has been cleared since
            // the search started, the list is emptied instead of showing stale results.
            val content = requireView().findViewById<ClearableEditText>(R.id.et_search).text.toString()
            if (content.trim().isEmpty()) {
                fileAdapter.addFiles(arrayListOf())
                statusLayoutManager.showSuccessLayout()
                return@observe
            }
            // When nothing is left after filtering, addFiles is not called; only the empty layout
            // is shown over the list.
            if (lis.isNotEmpty()) {
                fileAdapter.addFiles(lis)
                statusLayoutManager.showSuccessLayout()
            } else {
                statusLayoutManager.showEmptyLayout()
            }
        }

        // An empty id marks a failed delete; a non-empty id is broadcast as a DelFileEvent on
        // RxBus for other subscribers before the success toast.
        observe(viewModel.deletedId) {
            val res: String
            if (it.isNotEmpty()) {
                RxBus.post(DelFileEvent(it))
                res = getString(R.string.net_del_ok)
            } else {
                res = getString(R.string.net_del_failed)
            }
            Toast.makeText(requireActivity(), res, Toast.LENGTH_SHORT).show()
        }
        // Cancel behaves like the back button.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            activity!!.onBackPressed()
        }

    }

}
