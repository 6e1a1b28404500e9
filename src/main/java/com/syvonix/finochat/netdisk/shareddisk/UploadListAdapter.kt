/*
 * Shows the shared-disk upload queue as a RecyclerView list, one row per UploadFileExtra, with
 * group name, disk type, file icon, name and a progress bar. Callers replace the whole list
 * through items, drop one row with removeFile, and push progress with updateProgress.
 * updateProgress sends the progress as a payload, so only the progress bar is redrawn. Row buttons
 * open confirm dialogs and report the user's choice through actionListener with an action code.
 */
package com.syvonix.finochat.netdisk.shareddisk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.shareddisk.upload.UploadFileExtra
import com.syvonix.finochat.utils.FileIcon
import kotlinx.android.synthetic.main.item_shared_upload.view.*
import org.jetbrains.anko.alert

class UploadListAdapter : RecyclerView.Adapter<UploadListAdapter.UploadViewHolder>() {
    /**
     * Gets the row's item and an action code; while null, dialog choices do nothing.
     */
    var actionListener: ((UploadFileExtra, Int) -> Unit)? = null
    var items = arrayListOf<UploadFileExtra>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: UploadViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Payloads are non-empty only for progress updates, which touch just the progress bar. Empty
     * payloads mean a full bind.
     */
    override fun onBindViewHolder(holder: UploadViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            holder.bind(items[position])
        } else {
            holder.bindProgress(items[position], position, payloads)
        }
    }

    fun removeFile(file: UploadFileExtra) {
        // The position is taken before removal so the row removal is reported at the right index.
        // If the file is not in the list, nothing changes.
        val position = items.indexOf(file)
        if (position != -1) {
            items.remove(file)
            notifyItemRemoved(position)
        }
    }

    fun updateProgress(fileId: String, progress: Int) {
        // For example, the id matched at index 3 with progress 40 calls notifyItemChanged(3, 40),
        // and the bar shows 40. data.file.progress is not updated here.
        val position = items.indexOfFirst {
            it.file.id == fileId
        }
        if (position != -1) notifyItemChanged(position, progress)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shared_upload, parent, false)
        return UploadViewHolder(view)
    }

    companion object {
        // Action codes passed to actionListener, as UploadListActivity reads them
        private const val ACTION_DELETE = 258
        private const val ACTION_REUPLOAD = 257
        private const val ACTION_CANCEL = 256
    }

    inner class UploadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: UploadFileExtra) {
            itemView.tv_group.text = data.extra["groupName"]

            // For any other value, tv_type is not set by this bind.
            when (data.extra["netdiskType"]) {
                "1" -> itemView.tv_type.text = itemView.context.getString(R.string.net_inner)
                "2" -> itemView.tv_type.text = itemView.context.getString(R.string.net_outer)
            }

            itemView.iv_icon.setImageResource(FileIcon.getFileIcon(getFileExt(data.file.name)))
            itemView.tv_name.text = data.file.name
            itemView.pb_upload.progress = data.file.progress
            // Listeners are set again on each bind so the closures capture the item now shown in
            // this recycled row.
            itemView.iv_upload_cancel.setOnClickListener {
                itemView.context.alert(R.string.net_canel_upload_hint) {
                    positiveButton(R.string.confirm) {
                        actionListener?.invoke(data, ACTION_CANCEL)
                    }
                    negativeButton(R.string.cancel) { }
                }.show()
            }
            itemView.iv_upload_failed.setOnClickListener {
                itemView.context.alert(R.string.reupload_file_prompt) {
                    positiveButton(R.string.upload) {
                        actionListener?.invoke(data, ACTION_REUPLOAD)
                    }
                    negativeButton(R.string.delete) {
                        actionListener?.invoke(data, ACTION_DELETE)
                    }
                }.show()
            }
            // Status 4 shows the failed state
            if (data.file.status != 4) {
                itemView.iv_upload_cancel.visibility = View.VISIBLE
                itemView.iv_upload_failed.visibility = View.GONE
                itemView.tv_upload_failed.visibility = View.GONE
                itemView.pb_upload.visibility = View.VISIBLE
            } else {
                itemView.iv_upload_cancel.visibility = View.GONE
                itemView.iv_upload_failed.visibility = View.VISIBLE
                itemView.tv_upload_failed.visibility = View.VISIBLE
                itemView.pb_upload.visibility = View.GONE
            }
        }

        fun bindProgress(data: UploadFileExtra, position: Int, payloads: MutableList<Any>) {
            // Payloads carry the Int progress passed by updateProgress; only the latest one is
            // read.
            itemView.pb_upload.progress = payloads.last() as Int
        }
    }
}
