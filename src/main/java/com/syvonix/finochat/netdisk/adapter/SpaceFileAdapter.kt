/*
 * Feeds a RecyclerView with one flat list made of three sections in order: pending uploads, then
 * netdisk files, then one capacity row once a Capacity has been set. Both getItemViewType and
 * getItem find a position's section by comparing it with the two list sizes, so every notify for a
 * space file must add uploadFiles.size to its index. View holders get the adapter itself and read
 * its callbacks and its edit and selection state through the public accessors. Upload progress
 * takes a lighter path: notifyUploadProgress sends the progress Int as a payload, and the payload
 * bind passes it only to UploadFileViewHolder.
 */
package com.syvonix.finochat.netdisk.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.DiffCallback
import com.syvonix.finochat.components.recyclerview.dispatchChanges
import com.syvonix.finochat.model.space.Capacity
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.netdisk.R

class SpaceFileAdapter : RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * TYPE_SPACE_IMAGE_VIDEO and TYPE_SPACE_TEXT use the same holder class as TYPE_SPACE_FILE, but
     * each gets its own view type so that the thumbnail change made at creation stays with holders
     * recycled for that type.
     */
    companion object {
        const val TYPE_UPLOAD_FILE = 1
        const val TYPE_SPACE_FILE = 2
        const val TYPE_SPACE_IMAGE_VIDEO = 3
        const val TYPE_SPACE_TEXT = 4
        const val TYPE_SPACE_CAPACITY = 5
    }

    /**
     * Holds copy() results made in updateUploadFiles, not the caller's instances.
     */
    private val uploadFiles: MutableList<UploadFile> = mutableListOf()
    private val spaceFiles: MutableList<SpaceFile> = mutableListOf()

    /**
     * Returns the backing list itself, so later adapter changes show through it.
     */
    fun getSpaceFiles(): List<SpaceFile> {
        return spaceFiles
    }

    fun getUploadFiles(): List<UploadFile> {
        return uploadFiles
    }

    private var capacity: Capacity? = null

    /**
     * JvmName keeps the generated setter from clashing with the explicit setEnabled below;
     * editMode uses the same approach for setEditMode.
     */
    @set:JvmName("enabledSet")
    private var enabled = true
        set(value) {
            if (field != value) {
                field = value
            }
        }

    // Leaving edit mode drops the current selection
    @set:JvmName("editModeSet")
    private var editMode: Boolean = false
        set(value) {
            field = value
            if (!value) {
                selectedIds.clear()
            }
            onEditModeChanged?.invoke(value)
            notifyDataSetChanged()
        }

    /**
     * Cleared when edit mode ends and reported only through notifySelectionChanged.
     */
    private val selectedIds = mutableSetOf<Int>()

    private var selectable = true

    private var onEditModeChanged: ((Boolean) -> Unit)? = null

    private var onSelectionChanged: ((Set<Int>) -> Unit)? = null

    private var onFileClick: ((SpaceFile, Int) -> Unit)? = null

    private var onFileAction: ((SpaceFile, Int) -> Unit)? = null

    private var onUploadAction: ((UploadFile, Boolean) -> Unit)? = null

    val onFileClick_ get() = onFileClick

    val onUploadAction_ get() = onUploadAction

    val onFileAction_ get() = onFileAction

    /**
     * Returns the mutable set, so holders can change it directly and then call
     * notifySelectionChanged.
     */
    fun getSelectedIds() = selectedIds

    fun isEnabled() = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEditMode() = editMode

    fun setEditMode(value: Boolean) {
        editMode = value
    }

    fun isSelectable() = selectable

    fun setSelectable(value: Boolean) {
        selectable = value
    }

    override fun getItemCount(): Int {
        // Example: 2 uploads, 3 files and a capacity give 6 rows, and the capacity row is at
        // position 5.
        return uploadFiles.size + spaceFiles.size + if (capacity == null) 0 else 1
    }

    /**
     * With 2 uploads and 3 files, positions 0–1 are uploads, 2–4 are space files and 5 is the
     * capacity row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < uploadFiles.size -> TYPE_UPLOAD_FILE
            position < uploadFiles.size + spaceFiles.size -> {
                val file = getItem<SpaceFile>(position)

                // A file with a securityWall never gets the image/video layout; it falls through
                // to the text check or the plain file type.
                if (file.securityWall == null
                    && (file.type == "m.image" || file.type == "m.video")
                ) {
                    TYPE_SPACE_IMAGE_VIDEO
                } else if (file.isText) {
                    TYPE_SPACE_TEXT
                } else {
                    TYPE_SPACE_FILE
                }
            }
            else -> TYPE_SPACE_CAPACITY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            TYPE_UPLOAD_FILE -> UploadFileViewHolder(this, inflater.inflate(R.layout.fc_item_upload_file, parent, false))
            TYPE_SPACE_FILE, TYPE_SPACE_IMAGE_VIDEO, TYPE_SPACE_TEXT ->
                NetdiskFileViewHolder(
                    this,
                    inflater.inflate(R.layout.fc_item_space_file, parent, false)
                ).apply {
                    // The thumbnail is resized or hidden once, when the holder is created, and is
                    // not changed again in bind.
                    if (viewType == TYPE_SPACE_IMAGE_VIDEO) {
                        resizeThumbnail()
                    } else if (viewType == TYPE_SPACE_TEXT) {
                        hideThumbnail()
                    }
                }
            TYPE_SPACE_CAPACITY -> CapacityViewHolder(
                this,
                inflater.inflate(R.layout.fc_item_space_capacity, parent, false)
            )
            else -> throw IllegalStateException()
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is NetdiskFileViewHolder -> holder.bind(getItem<SpaceFile>(position), position)
            is UploadFileViewHolder -> holder.bind(getItem<UploadFile>(position), position)
            is CapacityViewHolder -> holder.bind(getItem<Capacity>(position), position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int, payloads: MutableList<Any>) {
        // Payloads are sent only by notifyUploadProgress, which targets upload rows, so other
        // holders are not rebound on this path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            (holder as? UploadFileViewHolder)?.bind(getItem<UploadFile>(position), position, payloads)
        }
    }

    fun setOnEditModeChanged(listener: ((Boolean) -> (Unit))?) {
        onEditModeChanged = listener
    }

    fun setOnSelectionChanged(listener: ((Set<Int>) -> (Unit))?) {
        onSelectionChanged = listener
    }

    fun setOnFileClick(listener: ((SpaceFile, Int) -> (Unit))?) {
        onFileClick = listener
    }

    fun setOnFileAction(listener: ((SpaceFile, Int) -> (Unit))?) {
        onFileAction = listener
    }

    fun setOnUploadAction(listener: ((UploadFile, Boolean) -> (Unit))?) {
        onUploadAction = listener
    }

    /**
     * Selection changes are reported only while edit mode is on.
     */
    fun notifySelectionChanged() {
        if (editMode) {
            onSelectionChanged?.invoke(selectedIds)
        }
    }

    /**
     * Unchecked cast: the caller must ask for the type that matches the section. Any position past
     * the files returns capacity, which may be null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getItem(position: Int): T {
        return when {
            position < uploadFiles.size -> uploadFiles[position]
            position < uploadFiles.size + spaceFiles.size -> spaceFiles[position - uploadFiles.size]
            else -> capacity
        } as T
    }

    /**
     * Linear scan that returns the first match.
     */
    fun findByNetdiskId(netDiskId: String): SpaceFile? {
        return spaceFiles.firstOrNull { it.netdiskID == netDiskId }
    }

    fun setCapacity(capacity: Capacity) {
        val had = this.capacity != null
        this.capacity = capacity
        // The capacity row always sits after all files; a later capacity replaces the row.
        if (had) notifyItemChanged(uploadFiles.size + spaceFiles.size)
        else notifyItemInserted(uploadFiles.size + spaceFiles.size)
    }

    fun replaceFiles(data: List<SpaceFile>) {
        spaceFiles.clear()
        spaceFiles.addAll(data)
        // Full refresh, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun appendFiles(data: List<SpaceFile>) {
        spaceFiles.addAll(data)
        // Example: with 2 uploads and 3 existing files, appending 4 makes 7 files, so the start is
        // 7 − 4 + 2 = 5 and positions 5–8 are inserted.
        notifyItemRangeInserted(spaceFiles.size - data.size + uploadFiles.size, data.size)
    }

    fun removeFile(file: SpaceFile) {
        // indexOf finds the file by equals, and an unknown file does nothing.
        val pos = spaceFiles.indexOf(file)
        if (pos >= 0) {
            spaceFiles.removeAt(pos)
            // Space files are listed after the upload files
            notifyItemRemoved(pos + uploadFiles.size)
        }
    }

    fun updateUploadFiles(files: List<UploadFile>) {
        // A snapshot is taken before the clear, because clearing uploadFiles would also remove the
        // entries the diff needs to compare against.
        val oldList = uploadFiles.toList()
        this.uploadFiles.clear()
        this.uploadFiles.addAll(files.map { it.copy() })
        dispatchChanges(
            this,
            DiffCallback(
                oldList,
                files,
                UploadFileIdProperty.INSTANCE,
                { a, b -> a == b },
                { _, _ -> null }
            )
        )
    }

    fun notifyUploadProgress(fileId: String, progress: Int) {
        // An unknown id is ignored. The stored UploadFile's progress is not updated here; only the
        // bound view changes.
        val position = uploadFiles.indexOfFirst { it.id == fileId }
        if (position < 0) return
        notifyItemChanged(position, progress)
    }

}
