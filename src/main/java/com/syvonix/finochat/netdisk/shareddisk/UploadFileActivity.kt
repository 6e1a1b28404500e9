/*
 * Lets the user pick a target group and a network type, then choose files from the system file
 * picker or from an image and video gallery, and passes the selection on. The two click-driven
 * fields `selectedGroup` and `selectedType` are shared by both lists and the confirm button, which
 * `updateConfirmButton` enables only once both are set. Control runs from the button to a bottom
 * sheet, a permission check, a picker, `onActivityResult` and then `onFilesChosen`. That method
 * checks the file sizes and then either returns the choice to the caller or opens
 * `UploadListActivity`, finishing this screen in both cases.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.model.space.NetDiskType
import com.syvonix.finochat.model.space.SharedDiskGroup
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class UploadFileActivity : BaseActivity() {

    companion object {
        private const val EXTRA_FILE_GROUPS = "EXTRA_FILE_GROUPS"
        private const val EXTRA_IS_FROM_LIST = "EXTRA_IS_FROM_LIST"

        /**
         * `onActivityResult` tells the two pickers apart only by these codes, so they must stay
         * distinct.
         */
        private const val REQUEST_CODE_CHOOSE = 2
        private const val REQUEST_CODE_CHOOSE_FILES = 1
    }

    /**
     * Read once from the launching intent and may be null; `initGroupList` treats null the same as
     * an empty list and shows the empty layout.
     */
    private val groups: ArrayList<SharedDiskGroup>? by lazy {
        intent.getParcelableArrayListExtra<SharedDiskGroup>(EXTRA_FILE_GROUPS)
    }

    /**
     * Chooses the exit path in `onFilesChosen`: true sends the selection back with `setResult`,
     * false forwards it to `UploadListActivity`.
     */
    private val isFromList: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IS_FROM_LIST, false)
    }


    /**
     * Null until a row in the group list is clicked; the list's bind step compares against it with
     * `==` to draw the check mark.
     */
    private var selectedGroup: SharedDiskGroup? = null

    /**
     * Two fixed entries, each carrying a string code ("2" for the outer entry, "1" for the inner
     * one) that travels onward inside `EXTRA_FILE_TYPE`.
     */
    private val types: List<NetDiskType> by lazy {
        listOf(
            NetDiskType(R.drawable.turkey_shareddisk_upload_without, getString(R.string.net_outer), "2"),
            NetDiskType(R.drawable.turkey_shareddisk_upload_inside, getString(R.string.net_inner), "1")
        )
    }
    private var selectedType: NetDiskType? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_file)

        initToolBar(findViewById<Toolbar>(R.id.tb_upload_file))
        findViewById<Button>(R.id.bt_choose_upload_file).setOnClickListener {
            showUploadSourceSheet()
        }
        initTypeList()
        initGroupList()
    }

    /**
     * Cancelled pickers and unknown request codes return without doing anything. For each known
     * code the picker's own result is read first, and the bundle extras are used only when that
     * yields no items.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        val files: ArrayList<SharedDataItem> = when (requestCode) {
            REQUEST_CODE_CHOOSE_FILES -> {
                val items = ArrayList(SharedDataItem.listSharedDataItems(data))
                if (items.isEmpty()) SharedDataItem.getSharedDataItemsFromBundle(data?.extras) else items
            }
            REQUEST_CODE_CHOOSE -> {
                // Each Uri returned by Matisse is wrapped in its own `SharedDataItem`.
                val items = Matisse.obtainResult(data).mapTo(ArrayList()) { SharedDataItem(it) }
                if (items.isEmpty()) SharedDataItem.getSharedDataItemsFromBundle(data?.extras) else items
            }
            else -> return
        }
        onFilesChosen(files)
    }

    private fun onFilesChosen(files: ArrayList<SharedDataItem>) {
        // Files larger than 100 MB are rejected
        if (files.any { it.getFileSize(this) > 104857600 }) {
            Toast
                .makeText(this, getString(R.string.net_max_filesize_hint), Toast.LENGTH_SHORT)
                .apply {
                    show()
                }
            return
        }
        // The extra keys written here must match the ones the caller reads from the result.
        if (isFromList) {
            val result = Intent()
            result.putExtra("EXTRA_FILE_TYPE", selectedType)
            result.putExtra("EXTRA_FILE_GROUP", selectedGroup)
            result.putExtra("EXTRA_FILES", files)
            setResult(Activity.RESULT_OK, result)
        } else {
            // The group list is passed along as well, together with the two selections.
            startActivity<UploadListActivity>(
                "EXTRA_FILE_GROUPS" to groups,
                "EXTRA_FILE_TYPE" to selectedType!!,
                "EXTRA_FILE_GROUP" to selectedGroup!!,
                "EXTRA_FILES" to files
            )
        }
        // Runs on both paths, so this screen never stays open after a selection within the size
        // limit.
        finish()
    }

    /**
     * Single choice: a click stores the row, then `notifyDataSetChanged` rebinds every row so the
     * old check mark clears. It then re-evaluates the confirm button.
     */
    private fun initTypeList() {
        val rvType = findViewById<RecyclerView>(R.id.rv_type)
        val llm = LinearLayoutManager(rvType.context)
        rvType.layoutManager = llm
        val adapter = BaseAdapter<NetDiskType>()
        adapter.item(
            R.layout.item_group_file_choose,
            holderFactory = ::ViewHolder,
            bind = { data, _ ->
                val item = itemView.findViewById<GroupFileItemView>(R.id.item)
                item.setText(data.name)
                item.setIcon(rvType.resources.getDrawable(data.iconRes))
                item.setChecked(selectedType == data)
            },
            onItemClick = { data, _ ->
                selectedType = data
                adapter.notifyDataSetChanged()
                updateConfirmButton()
            }
        )
        rvType.adapter = adapter
        adapter.setData(types)
    }

    /**
     * Works the same way as the type list but for groups, with one shared icon for every row. It
     * also sets up a placeholder for the case where there are no groups.
     */
    private fun initGroupList() {
        val rvGroup = findViewById<RecyclerView>(R.id.rv_group)
        val llm = LinearLayoutManager(rvGroup.context)
        rvGroup.layoutManager = llm
        val adapter = BaseAdapter<SharedDiskGroup>()
        adapter.item(
            R.layout.item_group_file_choose,
            holderFactory = ::ViewHolder,
            bind = { data, _ ->
                val item = itemView.findViewById<GroupFileItemView>(R.id.item)
                item.setText(data.name)
                item.setIcon(rvGroup.resources.getDrawable(R.drawable.turkey_shareddisk_upload_group))
                item.setChecked(selectedGroup == data)
            },
            onItemClick = { data, _ ->
                selectedGroup = data
                adapter.notifyDataSetChanged()
                updateConfirmButton()
            }
        )
        rvGroup.adapter = adapter

        //检测PlaceHolder布局
        val statusLayoutManager = StatusLayoutManager.Builder(findViewById<RecyclerView>(R.id.rv_group))
            .setDefaultLayoutsBackgroundColor(Color.parseColor("#ffffff"))
            .setEmptyLayout(R.layout.empty_net_group)
            .build()
        if (groups.isNullOrEmpty()) statusLayoutManager.showEmptyLayout()
        else adapter.setData(groups!!)
    }

    /**
     * Requires both a group and a type; until then the button that opens the source sheet stays as
     * the layout defines it.
     */
    private fun updateConfirmButton() {
        val bt = findViewById<Button>(R.id.bt_choose_upload_file)
        bt.isEnabled = selectedGroup != null && selectedType != null
    }

    /**
     * Item ids 0 and 1 start the two pickers. Id 2 (cancel) matches no branch in
     * `onSheetItemSelected`, so choosing it does nothing here.
     */
    private fun showUploadSourceSheet() {
        com.kennyc.bottomsheet.BottomSheet.Builder(this).apply {
            addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@UploadFileActivity, 0,
                getString(R.string.fc_upload_files_from_native), null))
            addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@UploadFileActivity, 1,
                getString(R.string.fc_upload_files_from_album), null))
            addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@UploadFileActivity, 2, getString(R.string.cancel), null))
            setListener(object : com.kennyc.bottomsheet.BottomSheetListener {
                override fun onSheetDismissed(sheet: com.kennyc.bottomsheet.BottomSheet, obj: Any?, event: Int) {
                }

                override fun onSheetItemSelected(sheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem?, obj: Any?) {
                    when (item?.itemId) {
                        0 -> checkPermissionAndLaunchFileSystem()
                        1 -> checkPermissionAndLaunchAlbum()
                    }
                }

                override fun onSheetShown(sheet: com.kennyc.bottomsheet.BottomSheet, obj: Any?) {
                }
            })
            show()
        }
    }

    private fun checkPermissionAndLaunchAlbum() {
        // Passes the launcher as the callback to `checkPermissions`, with storage write permission
        // as the requirement; the file-system variant below does the same.
        checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchAlbum)
    }

    private fun checkPermissionAndLaunchFileSystem() {
        checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchFileSystem)
    }

    /**
     * Images and videos, up to 9 of each, shown in a grid with an expected cell size of 120 dp and
     * filtered by `GifSizeFilter`. The result comes back under `REQUEST_CODE_CHOOSE`.
     */
    private fun launchAlbum() {
        Matisse.from(this)
            .choose(MimeType.ofImage() + MimeType.ofVideo())
            .apply {
                theme(R.style.Matisse_Dracula)
                countable(true)
                addFilter(GifSizeFilter(320, 320, 3145728))
                maxSelectablePerMediaType(9, 9)
                gridExpectedSize(dip(120))
                restrictOrientation(-1)
                thumbnailScale(0.7f)
                imageEngine(MatisseGlideEngine())
                forResult(REQUEST_CODE_CHOOSE)
            }
    }

    private fun launchFileSystem() {
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            type = "*/*"
        }
        startActivityForResult(fileIntent, REQUEST_CODE_CHOOSE_FILES)
    }

}
