/*
 * Click listener for one plugin menu item. On each click it hands the activity, the item and a map
 * holding the activity's roomId under "roomId" to the plugin manager's room-detail menu listener,
 * and does nothing if no listener is set.
 */
package com.syvonix.finochatmessage.detail.view

import android.view.View
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IPluginManager

class PluginMenuClickListener(
        private val item: IPluginManager.MenuItem,
        private val activity: RoomDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val extras = mapOf(Pair("roomId", activity.roomId))
        FinoChatClient.getInstance().pluginManager().getRoomDetailMenuSelectListener()?.onMenuSelect(activity, item, extras)
    }

}
