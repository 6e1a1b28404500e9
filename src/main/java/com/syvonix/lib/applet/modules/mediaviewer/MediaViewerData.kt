package com.syvonix.lib.applet.modules.mediaviewer

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One picture (type 1) or video (type 2) handed to MediaViewerActivity by its URL. */
@Parcelize
data class MediaViewerData(val type: Int, val url: String) : Parcelable
