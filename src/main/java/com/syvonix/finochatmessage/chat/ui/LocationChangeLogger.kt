/*
 * An AMap location listener that writes each reported location's string form to the error log
 * under the RoomActivity tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.syvonix.finochat.utils.Log

internal object LocationChangeLogger : AMapLocationListener {


    override fun onLocationChanged(location: AMapLocation) {
        Log.e("RoomActivity", location.toString())
    }
}
