/*
 * Binds one upload row: an icon chosen from the file name's extension, the name, the progress and
 * a status icon. For a failed upload, tapping the status icon opens a prompt whose answer goes
 * back through the adapter's upload callback. A second bind overload handles payload refreshes and
 * moves only the progress bar.
 */
package com.syvonix.finochat.netdisk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.utils.FileIcon

import org.jetbrains.anko.alert

class UploadFileViewHolder(
    adapter: SpaceFileAdapter,
    itemView: View
) : BaseViewHolder<UploadFile>(adapter, itemView) {

    private val thumbnail: ImageView = itemView.findViewById(R.id.ivImage)
    private val nameText: TextView = itemView.findViewById(R.id.tvName)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.pb)
    private val statusIcon: ImageView = itemView.findViewById(R.id.ivStatus)

    override fun bind(data: UploadFile, position: Int) {
        thumbnail.setImageResource(FileIcon.getFileIcon(getFileExt(data.name)))
        nameText.text = data.name
        progressBar.progress = data.progress

        // The listener is reset on each bind, so a recycled holder from a failed row does not keep
        // its retry prompt.
        statusIcon.setOnClickListener(null)

        // 4: upload failed, 5: upload finished
        when (data.status) {
            4 -> {
                statusIcon.setImageResource(R.drawable.fc_ic_upload_error)
                statusIcon.setOnClickListener {
                    itemView.context.alert(R.string.reupload_file_prompt) {
                        positiveButton(R.string.upload) {
                            // true asks for a reupload and false for a delete; the same UploadFile
                            // bound here is passed.
                            adapter.onUploadAction_?.invoke(data, true)
                        }
                        negativeButton(R.string.delete) {
                            adapter.onUploadAction_?.invoke(data, false)
                        }
                    }.show()
                }
            }
            5 -> statusIcon.setImageResource(R.drawable.fc_ic_upload_finished)
            else -> statusIcon.setImageDrawable(null)
        }
    }

    fun bind(data: UploadFile, position: Int, payloads: List<Any>) {
        // payloads[0] is the Int sent by notifyUploadProgress. A later full bind shows
        // data.progress again.
        this.progressBar.progress = payloads[0] as Int
    }
}
