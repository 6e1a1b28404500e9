package com.syvonix.finochat.model.space

import android.os.Build

/**
 * 跟踪记录的设备信息（ReportTraceReq、TraceRecord）；默认取本机的值
 */
data class TraceDevice(
    val os: String = "Android",
    val osVersion: String = Build.VERSION.RELEASE ?: "",
    val brand: String = Build.BRAND ?: "",
    val model: String = Build.MODEL ?: "",
    val device: String = Build.DEVICE ?: ""
)
