package com.syvonix.finowork.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.syvonix.finowork.R

/** An attachment's row: the file type's icon, its name and its size (file_icon, file_name, file_size). */
class FileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.view_file_item, this)
    }
}
