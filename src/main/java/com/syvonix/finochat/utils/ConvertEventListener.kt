/*
 * Callback receiving a conversion status and, on success, the converted text.
 */
package com.syvonix.finochat.utils

interface ConvertEventListener {

    /**
     * 转换的状态变化
     */
    fun onConvertStatusChanged(status: ConvertStatus, content: String? = null)

}
