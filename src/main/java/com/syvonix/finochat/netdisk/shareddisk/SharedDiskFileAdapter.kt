/*
 * Shows shared-disk files in a RecyclerView list, one row per file, and leaves row actions to a
 * caller-supplied listener. setFiles replaces the list and addFiles appends to it; both drop
 * zero-size files before the rows are refreshed. removeFile takes out one file and animates only
 * that row. Each bound row shows a thumbnail for videos and images or a type icon otherwise, plus
 * name, extension, size, updater and time. The listener is read at click time, so it can be set or
 * swapped after rows are bound.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.spaceFileListTsToString
import com.syvonix.finochat.model.space.SharedDiskFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.utils.FileIcon

import kotlinx.android.synthetic.main.fc_item__public_space_file.view.*
import org.jetbrains.anko.dip

class SharedDiskFileAdapter(@JvmField val editable: Boolean) : RecyclerView.Adapter<SharedDiskFileAdapter.FileViewHolder>() {

    @JvmField var files = arrayListOf<SharedDiskFile>()
    @JvmField var listener: FileActionListener? = null

    fun getFiles(): ArrayList<SharedDiskFile> = files

    /**
     * Looks up the index before removing, because notifyItemRemoved needs the row's old position.
     * Matching uses equals and only the first match is removed; a file not in the list changes
     * nothing.
     */
    fun removeFile(file: SharedDiskFile) {
        val index = files.indexOf(file)
        if (index != -1) {
            files.remove(file)
            notifyItemRemoved(index)
        }
    }

    fun setListener(listener: FileActionListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(files[position], position)
    }

    /**
     * Builds a fresh filtered list and assigns it to files, so a list obtained earlier from
     * getFiles no longer reflects the adapter after this call.
     */
    fun setFiles(files: ArrayList<SharedDiskFile>) {
        this.files.clear()
        // Empty files are not shown
        val fileList = ArrayList<SharedDiskFile>()
        files.forEach {
            if (it.size != 0L) {
                fileList.add(it)
            }
        }
        this.files = fileList
        notifyDataSetChanged()
    }

    fun addFiles(files: List<SharedDiskFile>) {
        // Empty files are not shown, as in setFiles.
        this.files.addAll(files.filter { it.size != 0L })
        notifyDataSetChanged()
    }

    fun getEditable(): Boolean {
        return editable
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fc_item__public_space_file, parent, false)
        return FileViewHolder(view)
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Position is captured when the row is bound and is passed unchanged to both listener
         * callbacks.
         */
        fun bind(file: SharedDiskFile, position: Int) {
            val context = itemView.context
            val fileName = file.fileName
            // Show the name without extension, with special characters replaced
            itemView.tv_name.text = fileName.substringBeforeLast(".")
                .replace("&", "_")
                .replace("=", "_")
                .replace("%", "_")
            // The empty default means a name without a dot yields "", which is also what the type
            // label shows.
            val ext = file.fileName.substringAfterLast(".", "")
            val fileType = FileIcon.getFileType(ext)
            val contentUri = NetdiskApi.INSTANCE.getThumbnailUrl(file.netdiskId)
            // Videos and images load a server thumbnail at 50dp square, with videos also showing a
            // play overlay. Any other type hides the media frame and shows an icon chosen from the
            // extension.
            when (file.type) {
                "m.video" -> {
                    itemView.iv_icon.visibility = View.GONE
                    itemView.fl_media.visibility = View.VISIBLE
                    itemView.iv_play.visibility = View.VISIBLE
                    ImageLoaders.chatMsgLoader().loadChatMsgImage(context, contentUri, itemView.iv_media, context.dip(50), context.dip(50))
                }
                "m.image" -> {
                    itemView.iv_icon.visibility = View.GONE
                    itemView.fl_media.visibility = View.VISIBLE
                    itemView.iv_play.visibility = View.GONE
                    ImageLoaders.chatMsgLoader().loadChatMsgImage(context, contentUri, itemView.iv_media, context.dip(50), context.dip(50))
                }
                else -> {
                    itemView.iv_icon.visibility = View.VISIBLE
                    itemView.fl_media.visibility = View.GONE
                    itemView.iv_play.visibility = View.GONE
                    itemView.iv_icon.let {
                        Glide.with(it.context)
                            .load(FileIcon.getShareFileIcon(fileType))
                            .into(it)
                    }
                }
            }
            // The tag is shown only when netdiskType is exactly "1".
            itemView.tv_tag.visibility = if ("1" == file.netdiskType) View.VISIBLE else View.GONE

            itemView.tv_file_type.text = file.fileName.substringAfterLast(".", "").toUpperCase()
            itemView.tv_file_size.text = formatFileSize(file.size).toUpperCase()
            // A null updater name shows as an empty string.
            itemView.tv_creator.text = "${file.updateUserName ?: ""}"
            itemView.tv_date.text = spaceFileListTsToString(itemView.context, file.updateTime)
            itemView.iv_share_more.setOnClickListener {
                listener?.onShareMoreClick(file, position)
            }
            itemView.setOnClickListener {
                listener?.onItemClick(file, position)
            }
        }

    }

    interface FileActionListener {

        fun onShareMoreClick(file: SharedDiskFile, position: Int)

        fun onItemClick(file: SharedDiskFile, position: Int)
    }

}
