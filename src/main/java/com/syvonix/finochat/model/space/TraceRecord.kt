package com.syvonix.finochat.model.space

/**
 * 跟踪记录
 */
data class TraceRecord(
    /**
     * trace id
     */
    val id: String,
    /**
     * 网盘id
     */
    val netdiskID: String,
    /**
     * 所有者
     */
    val owner: String,
    /**
     * 操作者
     */
    val operator: String,
    /**
     * 房间id
     */
    val roomId: String?,
    /**
     * 操作类型
     */
    val operation: String,
    /**
     * 转发空间id
     */
    val forwardSpaceId: List<String>?,
    /**
     * 操作时间
     */
    val ts: Long,
    /**
     * 设备信息
     */
    val deviceInfo: TraceDevice
)
