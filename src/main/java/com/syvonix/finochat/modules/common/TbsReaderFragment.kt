package com.syvonix.finochat.modules.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syvonix.finochat.components.text.getFileExt
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File

/**
 * Shows a downloaded file in a TbsReaderView. The reader tells the kind of file by its name, so a
 * file whose path lacks the extension of its display name is copied into the cache under that
 * name first. A kind the reader can't show gets a line saying so.
 */
class TbsReaderFragment : Fragment(), TbsReaderView.ReaderCallback {

    companion object {
        @JvmStatic
        fun args(
            filePath: String, mimeType: String?, name: String?, url: String?, password: String?,
            openOther: Boolean, e2e: Boolean, isSecretary: Boolean, size: Long
        ) = Bundle().apply {
            putString("filePath", filePath)
            putString("mimeType", mimeType)
            putString("name", name)
            putString("url", url)
            putString("password", password)
            putBoolean("openOther", openOther)
            putBoolean("e2e", e2e)
            putBoolean("isSecretary", isSecretary)
            putLong("size", size)
        }
    }

    private var readerView: TbsReaderView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val name = args.getString("name") ?: ""
        var file = File(args.getString("filePath")!!)
        val ext = name.getFileExt() ?: file.name.getFileExt() ?: ""
        val reader = TbsReaderView(requireContext(), this)
        if (!reader.preOpen(ext, false)) {
            return TextView(requireContext()).apply { text = getString(com.syvonix.finochatmessage.R.string.fc_file_cannot_preview, name) }
        }
        if (!file.name.endsWith(".$ext")) {
            val copy = File(requireContext().cacheDir, File(name).name.let { if (it.endsWith(".$ext") && it != "..") it else "${file.name}.$ext" })
            file.copyTo(copy, true)
            file = copy
        }
        reader.openFile(Bundle().apply {
            putString("filePath", file.absolutePath)
            putString("tempPath", requireContext().cacheDir.absolutePath)
        })
        readerView = reader
        return reader
    }

    override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
    }

    override fun onDestroyView() {
        readerView?.onStop()
        readerView = null
        super.onDestroyView()
    }
}
