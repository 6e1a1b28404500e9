/*
 * Lists the files of one space (private, public or room) in a paged, pull-to-refresh list, and
 * offers per-file and multi-select actions. The fragment builds a view model keyed by space type,
 * observes its loading state and file pages, and feeds them to SpaceFileAdapter and the
 * endless-scroll listener. Bus events either reload at once or set isDataDirty, which onResume and
 * setUserVisibleHint clear by reloading. The companion's showFileMenu builds a bottom sheet of
 * actions from room settings, the file's security wall and the current user. The companion also
 * holds the save helpers and the args builder.
 */
package com.syvonix.finochat.netdisk

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.netdisk.adapter.SpaceFileAdapter
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity
import com.syvonix.finochat.netdisk.rooms.FileViewModel
import com.syvonix.finochat.netdisk.search.ui.FileSearchActivity
import com.syvonix.finochat.repository.eventbus.FileTagRefreshEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.SpaceFileRefreshEvent
import com.syvonix.finochat.repository.eventbus.SpaceFileSecurityWallRefreshEvent
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.widget.ConsistentLinearLayoutManager
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.alibaba.android.arouter.launcher.ARouter
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.Message
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.io.File
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

@SuppressLint("CheckResult")
@Keep
@Route(path = "/finonetdisk/fileSpaceFragment")
open class FileSpaceFragment : BaseFragment() {

    companion object {
        private const val TAG = "FileSpaceFragment"

        const val ARG_TYPE = "type"
        const val ARG_ROOM_ID = "roomId"
        const val ARG_USER_ID = "userId"

        @JvmStatic
        fun args(type: SpaceType, roomIdOrUserId: String? = null): Bundle {
            val args = Bundle()
            args.putString(ARG_TYPE, type.name)
            if (type != SpaceType.Private) {
                if (type == SpaceType.Public) {
                    args.putString(ARG_USER_ID, roomIdOrUserId)
                } else {
                    args.putString(ARG_ROOM_ID, roomIdOrUserId)
                }
            }
            return args
        }

        /**
         * Asks for write-storage permission and hands saving to SaveFileAction once the permission
         * check resolves.
         */
        fun saveFile(activity: Activity, fileDownload: File, displayName: String) {
            activity.checkPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                SaveFileAction(fileDownload, displayName, activity)
            )
        }

        @RequiresApi(Build.VERSION_CODES.Q)
        fun saveFileQ(
            activity: Activity,
            fileDownload: File,
            displayName: String,
            mimeType: String
        ) {
            // A null uri makes result false without calling saveFileQ. runOnUiThread lets the
            // toast show even when this runs off the main thread.
            val uri = FileUtils.getUriQ(activity, displayName, mimeType)
            val result = uri != null && FileUtils.saveFileQ(activity, fileDownload, uri)
            activity.runOnUiThread(SaveResultToast(result, activity))
        }


        fun showFileMenu(
            activity: Activity,
            file: SpaceFile,
            type: SpaceType,
            filesAdapter: SpaceFileAdapter?,
            userId: String? = null,
            roomId: String? = null,
            canDelete: Boolean = false,
            skipConfirm: Boolean = false,
            onDeleted: (() -> Unit)? = null,
        ) {
            val room =
                roomId?.let {
                    ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(
                        it
                    )
                }
            // 是否加密房间
            val roomSecret = room?.state?.is_secret ?: false
            // 加密房间是否允许转发
            val enableForward = room?.state?.enable_forward ?: false
            // 加密房间是否允许收藏
            val enableFavorite = room?.state?.enable_favorite ?: false
            // Non-secret rooms, and calls with no roomId, allow both forwarding and favoriting.
            // Secret rooms need the room's own flag.
            val allowForward = !roomSecret || enableForward
            val allowFavorite = !roomSecret || enableFavorite
            val message = file.message

            val actions = ArrayList<Pair<Int, Any?>>()

            // must first set security wall owner
            file.securityWall?.owner = file.owner

            // 文件是否可转发
            val fileForwardable = file.securityWall?.isForwardable() != false
            // Download is only offered outside secret rooms, for file, video and image types. A
            // missing security wall counts as downloadable. For example, an "m.image" with a null
            // wall in a normal room gets the download action.
            val allowDownload = !roomSecret &&
                    listOf(
                        "m.file",
                        "m.video",
                        "m.image"
                    ).contains(file.type) && file.securityWall?.isDownloadable() != false

            // True only when viewing someone else's public space. Favorite is therefore never
            // offered in the Private space or in one's own public space.
            val inPublicSpace =
                type == SpaceType.Public && userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            val inRoomSpace = type == SpaceType.Room
            val fileFavoriteableSecurity =
                (inPublicSpace || inRoomSpace) && file.securityWall?.isFavoriteable() != false
            // Forwarding also needs the app-level chat.forward switch. Otherwise the action is
            // null and left out of the menu.
            val forwardAction: Pair<Int, Any?>? =
                if (allowForward && fileForwardable &&
                    ServiceFactory.getInstance().options.appConfig.chat.forward
                ) R.string.forward to ForwardFileAction(
                    file,
                    activity,
                    type
                ) else null
            val favoriteAction: Pair<Int, Any?>? =
                if (allowFavorite && fileFavoriteableSecurity && ServiceFactory.getInstance().options.appConfig.chat.favorite) R.string.favorite to FavoriteFileAction(
                    activity,
                    file,
                    type,
                    userId,
                    roomId
                ) else null
            val tagAction: Pair<Int, Any?> =
                R.string.edit_tag to OpenFileTagsAction(activity, file)
            val downloadAction = R.string.fc_save_to_phone to DownloadFileAction(
                file,
                message,
                activity,
                roomId
            )
            // Monitoring is offered only for files the current user owns that are marked
            // traceable.
            val canMonitor =
                file.owner == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId && file.traceable == true //员工只能监管自己的文件
            // The menu order is forward, favorite, tag, download, monitor, more, delete, then
            // cancel. Items that are not allowed are skipped.
            if (forwardAction != null) actions.add(forwardAction)
            if (favoriteAction != null) actions.add(favoriteAction)
            var moreAction: Pair<Int, Any?>? = null
            // "More" appears only when the adapter has been enabled. The adapter created in
            // onViewCreated starts disabled.
            if (filesAdapter?.isEnabled() == true) {
                moreAction = R.string.more to TrueCallbackAction(filesAdapter)
            }
            // Tags can be edited in the Private space, and in a public space only by the file's
            // owner.
            if (type == SpaceType.Private || (type == SpaceType.Public && file.owner == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)) {
                actions.add(tagAction)
            }
            if (allowDownload) {
                actions.add(downloadAction)
            }
            if (canMonitor) {
                actions.add(R.string.operation_monitor to OpenMonitorAction(activity, file))
            }
            if (moreAction != null) {
                actions.add(moreAction)
            }
            // The && binds first, so delete shows when the caller passes canDelete, or in a room
            // for the file's owner. skipConfirm and onDeleted pass straight to ConfirmDeleteFile.
            if (canDelete || type == SpaceType.Room && ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId == file.owner) {
                actions.add(
                    R.string.delete to ConfirmDeleteFile(
                        activity,
                        type,
                        file,
                        filesAdapter,
                        skipConfirm,
                        onDeleted
                    )
                )
            }
            // Cancel is always appended, so the bottom sheet always has at least one item.
            actions.add(R.string.cancel to EmptyAction)

            if (actions.isNotEmpty()) {
                val builder = com.kennyc.bottomsheet.BottomSheet.Builder(activity).apply {
                    setTitle(file.message?.displayTitle)
                }
                // Each menu item's id is its index in actions. That is the same list
                // BottomSheetMenuListener receives, so an id selects its matching pair.
                val items = ArrayList<MenuItem>(actions.size).apply {
                    actions.forEachIndexed { i, item ->
                        add(
                            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                                activity, i, activity.getString(item.first), null
                            )
                        )
                    }
                }
                builder.setMenuItems(items)
                val listener = BottomSheetMenuListener(actions)
                builder.setListener(SimpleBottomSheetListener(null, listener))
                builder.show()
            }
        }

    }


    /**
     * The multi-select bar's buttons: each leaves edit mode and acts on every file selected in the
     * fragment that holds the tapped view.
     */
    private abstract class SelectionClickListener : View.OnClickListener {
        /**
         * Holds no state and finds the fragment from the tapped view, so one shared instance
         * serves every fragment.
         */
        override fun onClick(v: View) {
            val fragment = FragmentManager.findFragment<FileSpaceFragment>(v)
            val adapter = fragment.filesAdapter
            // Selected ids are sorted, so files are processed in id order. The list is built
            // before edit mode is turned off.
            val files = adapter.getSelectedIds().sorted().map { adapter.getItem<SpaceFile>(it) }
            adapter.setEditMode(false)
            files.forEach { act(fragment, it) }
        }

        abstract fun act(fragment: FileSpaceFragment, file: SpaceFile)
    }

    private class PushClickListener : SelectionClickListener() {
        companion object {
            /**
             * A single shared instance, handed to setOnClickListener in initMultiSelect.
             */
            val instance = PushClickListener()
        }

        override fun act(fragment: FileSpaceFragment, file: SpaceFile) {
            ForwardFileAction(file, fragment.requireActivity(), fragment.type).invoke()
        }
    }

    private class TagClickListener : SelectionClickListener() {
        companion object {
            val instance = TagClickListener()
        }

        override fun act(fragment: FileSpaceFragment, file: SpaceFile) {
            OpenFileTagsAction(fragment.requireActivity(), file).invoke()
        }
    }

    private class DeleteClickListener : SelectionClickListener() {
        companion object {
            val instance = DeleteClickListener()
        }

        override fun act(fragment: FileSpaceFragment, file: SpaceFile) {
            // Multi-select delete skips the per-file confirmation and passes no onDeleted
            // callback.
            ConfirmDeleteFile(fragment.requireActivity(), fragment.type, file, fragment.filesAdapter, true, null).invoke()
        }
    }

    /** Pull-to-refresh hands on to the given reload. */
    private class RefreshCallback(private val reload: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            reload()
        }
    }

    interface SelectModeListener {
        fun onSelectModeChanged(isSelectMode: Boolean)
    }

    /**
     * Throws if the arguments lack ARG_TYPE, or if the stored name is not a SpaceType constant.
     */
    val type: SpaceType by lazy { SpaceType.valueOf(arguments?.getString(ARG_TYPE)!!) }
    val roomId: String? by lazy { arguments?.getString(ARG_ROOM_ID) }
    val userId: String? by lazy { arguments?.getString(ARG_USER_ID) }

    lateinit var viewModel: FileViewModel

    protected lateinit var filesAdapter: SpaceFileAdapter
    protected lateinit var statusLayoutManager: StatusLayoutManager
    private lateinit var endlessScroll: EndlessRecyclerViewScrollListener
    /**
     * Set when an event arrives that calls for a reload the fragment cannot, or does not, do right
     * away. Cleared by checkRefresh after reloading.
     */
    private var isDataDirty: Boolean = false
    var title: CharSequence? = null

    /**
     * Null unless the hosting activity implements SelectModeListener. Edit-mode changes are then
     * just not reported.
     */
    private val selectModeListener: SelectModeListener? get() = activity as? SelectModeListener

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Added hidden. onOptionsItemSelected consumes it only while the adapter is in edit mode.
        val cancel = menu.add(Menu.NONE, R.id.cancel_action, Menu.NONE, R.string.cancel)
        cancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        cancel.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (R.id.cancel_action == item.itemId && filesAdapter.isEditMode()) {
            filesAdapter.setEditMode(false)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        checkRefresh()
    }

    /**
     * Covers pager-hosted fragments that become visible without a new onResume, so a pending dirty
     * flag still triggers a reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            checkRefresh()
        }
    }

    private fun checkRefresh() {
        if (isDataDirty) {
            reload()
            isDataDirty = false
        }
    }

    private fun initMultiSelect() {
        // Pull-to-refresh is disabled during edit mode and the options bar shown. The activity
        // title is saved on entry and restored on exit. The saved title is captured before
        // selection changes overwrite it with the count.
        filesAdapter.setOnEditModeChanged { editMode ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                !editMode
            requireView().findViewById<Group>(R.id.groupsOptions).isVisible = editMode
            if (editMode) {
                title = activity!!.title
            } else {
                activity!!.title = title
            }
            selectModeListener?.onSelectModeChanged(editMode)
        }

        filesAdapter.setOnSelectionChanged { items ->
            activity!!.title = getString(R.string.select_file_count, items.size)

        }

        // The tag button shows only in the Private space, and the delete button follows canDelete.
        requireView().findViewById<TextView>(R.id.tvTag).isVisible = type == SpaceType.Private
        requireView().findViewById<TextView>(R.id.tvDelete).isVisible = canDelete
        requireView().findViewById<TextView>(R.id.tvPush).setOnClickListener(PushClickListener.instance)
        requireView().findViewById<TextView>(R.id.tvTag).setOnClickListener(TagClickListener.instance)
        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener(DeleteClickListener.instance)
    }

    private val canDelete: Boolean
        get() {
            // Delete is allowed in the Private space, or in a public space whose userId is the
            // current user.
            return type == SpaceType.Private ||
                    type == SpaceType.Public && ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId == userId
        }

    protected open fun onBindViewModel() {
        observe(
            viewModel.getLoadingState(),
            SwipeRefreshingBinding(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        )
        observe(viewModel.getFiles()) { files ->
            if (viewModel.showProgress) {
                // An empty page shows the empty layout only when no uploads are pending in the
                // adapter either.
                if (files.isEmpty() && filesAdapter.getUploadFiles().isEmpty()) {
                    statusLayoutManager.showEmptyLayout()
                } else {
                    statusLayoutManager.showSuccessLayout()
                }
                filesAdapter.replaceFiles(files)
                // The empty layout stands in the list's place then, and there is nothing to scroll.
                requireView().findViewById<RecyclerView>(R.id.rvFiles)?.scrollToPosition(0)
                endlessScroll.resetState()
            } else {
                filesAdapter.appendFiles(files)
                endlessScroll.setHasMoreData(files.isNotEmpty())
            }
        }

        val spaceFileEvent =
            RxBus.asObservable().filter { it is SpaceFileRefreshEvent }
                .cast(SpaceFileRefreshEvent::class.java).filter { it.type == type }
        // Only refresh events for this fragment's space type are handled. A resumed fragment
        // reloads now, and otherwise the reload waits for checkRefresh.
        spaceFileEvent.bindToLifecycle(this).subscribe {
            if (isResumed) {
                reload()
            } else {
                isDataDirty = true
            }
        }

        val fileTagEvent =
            RxBus.asObservable().filter { it is FileTagRefreshEvent }
                .cast(FileTagRefreshEvent::class.java)
        // Updates the tag on the matching in-memory item, matched by netdisk id. Items not in the
        // list are ignored.
        fileTagEvent.bindToLifecycle(this).subscribe { event ->
            filesAdapter.findByNetdiskId(event.netDiskID)?.let {
                it.tag = event.tag
            }
        }

        val securityWallEvent = RxBus.asObservable()
            .filter { it is SpaceFileSecurityWallRefreshEvent }
            .cast(SpaceFileSecurityWallRefreshEvent::class.java)

        // A security-wall change only marks the data dirty, even while resumed. The reload happens
        // at the next onResume or visibility change.
        securityWallEvent.bindToLifecycle(this).subscribe {
            isDataDirty = true
        }

    }

    protected open fun onCreateViewModel() {
        // The key appends the type, so each SpaceType gets its own FileViewModel within this
        // fragment's store, for example the class name followed by "Room".
        viewModel = ViewModelProviders.of(this)
            .get(FileViewModel::class.java.name + type, FileViewModel::class.java)
        viewModel.setType(type)
        if (type == SpaceType.Room) {
            // Room and Public spaces need their id in the arguments. A missing one throws here.
            viewModel.setRoomId(roomId!!)
        }
        if (type == SpaceType.Public) {
            viewModel.setOwner(userId!!)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs first because later steps read viewModel. filesAdapter and endlessScroll are
        // created before initMultiSelect and onBindViewModel, which use these lateinit fields.
        onCreateViewModel()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .apply { setColorSchemeColors(this@FileSpaceFragment.context!!.attrColor(R.attr.TP_color_normal)) }
            .setOnRefreshListener(RefreshCallback(::reload))
        statusLayoutManager =
            StatusLayoutManager.Builder(requireView().findViewById(R.id.rvFiles))
                .setEmptyLayout(R.layout.fc_layout_empty).build()
        requireView().findViewById<RecyclerView>(R.id.rvFiles).apply {
            layoutManager = ConsistentLinearLayoutManager(context)
            addItemDecoration(SpaceItemDecoration(context.dip(6)))
            filesAdapter = SpaceFileAdapter().also { it.setEnabled(false) }
            adapter = filesAdapter
            val layoutManager = layoutManager!!
            // Scrolling near the end asks for the next page with refresh(true). The listener
            // starts disabled.
            endlessScroll = EndlessRecyclerViewScrollListener(layoutManager, { _, _, _ ->
                viewModel.refresh(true)
            }).also { it.setEnabled(false) }
            addOnScrollListener(endlessScroll)

            // Returning false hides the keyboard without consuming the touch, so the list still
            // scrolls.
            this.setOnTouchListener { _, _ ->
                activity?.run { hideSoftInput() }
                false
            }
        }
        initMultiSelect()
        filesAdapter.setOnFileClick { data, position ->
            if (data.type == Message.MSGTYPE_LOCATION) {
                (data.message as LocationMessage?)?.info?.let { info ->
                    ARouter.getInstance().build("/finoroom/locationActivity")
                        .withString("name", info.name)
                        .withString("address", info.address)
                        .withDouble("latitude", info.latitude)
                        .withDouble("longitude", info.longitude)
                        .withString("EXTRA_ROOM_ID", roomId ?: "")
                        .withString("EXTRA_USER_ID", userId ?: "")
                        .withParcelable("EXTRA_SPACE_FILE", data)
                        .withBoolean("EXTRA_IS_GROUP", type == SpaceType.Room)
                        .navigation(context)
                }
            } else {
                SpaceDetailActivity.start(
                    context!!,
                    data,
                    roomId,
                    type == SpaceType.Room
                )
            }
        }
        requireView().findViewById<TextView>(R.id.etSearch).apply {
            // The search box shows only in the Private space. It searches the current user's
            // files.
            visibility = if (type == SpaceType.Private) View.VISIBLE else View.GONE
            setOnClickListener {
                val myUserId =
                    ServiceFactory.getInstance().sessionManager.currentSession?.myUserId!!
                FileSearchActivity.launcher.start(
                    this@FileSpaceFragment.context!!,
                    myUserId
                )
            }
        }
        // The per-file menu gets this fragment's canDelete and the default skipConfirm of false.
        filesAdapter.setOnFileAction { item, _ ->
            showFileMenu(
                activity!!,
                item,
                type,
                filesAdapter,
                userId,
                roomId,
                canDelete
            )
        }
        // Observers are bound before the first reload, so the first page reaches the adapter.
        onBindViewModel()
        reload()
    }

    protected open fun reload() {
        // Offline only adds a toast, and the refresh is still requested.
        if (!ServiceFactory.getInstance().networkManager.isNetworkConnected) {
            activity?.run {
                Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.refresh(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Returns true to consume back while leaving edit mode. Otherwise the caller handles back.
        return if (filesAdapter.isEditMode()) {
            filesAdapter.setEditMode(false)
            true
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_file_space, container, false)
    }

}
