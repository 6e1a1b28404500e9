/*
 * Gives the host app its chat screens and actions. It supplies the tab fragments, opens other
 * modules' screens through router paths, and builds the home "add" popup menu, whose items call
 * this class's own action methods. It starts the QR scanner and reads the scan result. The three
 * service fields are filled once, when the object is built. Methods that use them with !! need the
 * router to have supplied that service, while those using ?. do nothing when it is missing. After
 * a shortcut is used, most actions record a click event through StatisticsManager.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.components.text.isUrl
import com.syvonix.finochat.components.view.setForceShowIcon
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.QrCodeScanActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.common.WebViewFragment
import com.syvonix.finochat.repository.onSessionInitOnce
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdk.IChatUIManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finocustomerserviceapi.CustomerService

/**
 * Registered under a router path, so callers get the instance from the router by that path.
 */
@Route(path = RouterMap.FINCHAT_CHAT_UI_MANAGER)
class ChatUIManagerImpl : IChatUIManager {

    /**
     * Filled by the injector in the init block. conversationFragment and
     * locateToNextChatWithUnreadMessages dereference it with !!, so they need it to be present.
     */
    @JvmField
    var conversationService: ConversationService? = null
    /**
     * createGroupChat needs this with !!, while the tag-group menu item uses ?. and does nothing
     * when it is null.
     */
    @JvmField
    var selectorService: SelectorService? = null
    /**
     * Only used through ?., so inflateAppsDrawerView does nothing when no applet service was
     * injected.
     */
    @JvmField
    var appletService: AppletService? = null

    init {
        // fills the service fields above through the router's injector for this class
        ARouter.getInstance().inject(this)
    }

    /**
     * Left empty because the needed services are already set up at construction.
     */
    override fun init(context: Context) {

    }

    override fun addFriend(activity: Activity) {
        ARouter.getInstance().build("/finocontacts/friendAddingCategory")
                .navigation(activity)
    }

    override fun contactFragment(): Fragment {
        // A router navigation() with no context returns the instance behind a fragment route, so
        // the cast gives the contacts fragment itself.
        return ARouter.getInstance().build("/finocontacts/contactsFragment").navigation() as Fragment
    }

    override fun conversationFragment(): Fragment {
        return conversationService!!.conversationFragment()
    }

    override fun createChannel(activity: Activity) {
        ARouter.getInstance().build("/finoChatMessage/createChannelActivity").navigation(activity)
        //统计
        StatisticsManager.onEvent("click", "msg_shortcuts_channal")
    }

    override fun createGroupChat(activity: Activity) {
        selectorService!!.createRoom(activity)
        //统计
        StatisticsManager.onEvent("click", "msg_shortcuts_groupchat")
    }

    override fun createHomeChatPopupWindow(activity: Activity, anchorViewId: Int) {
        // The anchor is looked up by id in the given activity's layout, and the popup is placed
        // below it.
        val popupMenu = PopupMenu(activity, activity.findViewById<View>(anchorViewId), Gravity.BOTTOM)
        // Makes the item icons from the menu resource show in the popup.
        popupMenu.setForceShowIcon()
        val menuInflater = popupMenu.menuInflater
        menuInflater.inflate(R.menu.fc_menu_home_add, popupMenu.menu)

        // Each app-config flag that is false hides its matching item. Items whose flag is true
        // stay as they are in fc_menu_home_add.
        if (!ServiceFactory.getInstance().options.appConfig.conversation.creatGroupByTagMenu) {
            val item = popupMenu.menu.findItem(R.id.create_room_by_tag)
            item.isVisible = false
        }

        if (!ServiceFactory.getInstance().options.appConfig.conversation.groupChatMenu) {
            val item = popupMenu.menu.findItem(R.id.create_chat)
            item.isVisible = false
        }
        if (!ServiceFactory.getInstance().options.appConfig.conversation.addFriendMenu) {
            val item = popupMenu.menu.findItem(R.id.add_friend)
            item.isVisible = false
        }
        if (!ServiceFactory.getInstance().options.appConfig.conversation.scanQrCodeMenu) {
            val item = popupMenu.menu.findItem(R.id.scan_qrcode)
            item.isVisible = false
        }
        if (!ServiceFactory.getInstance().options.appConfig.conversation.createChannelMenu) {
            val item = popupMenu.menu.findItem(R.id.create_channel)
            item.isVisible = false
        }

        // Each item id goes to the same method a caller would use, so every choice also logs its
        // own click event. The listener returns true for every id, including ones not listed.
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                if (id == R.id.create_chat) {
                    createGroupChat(activity)
                } else if (id == R.id.add_friend) {
                    addFriend(activity)
                } else if (id == R.id.scan_qrcode) {
                    // From the popup the scanner is always opened with the browser option on.
                    scanQrCode(activity, true)
                } else if (id == R.id.create_room_by_tag) {
                    selectorService?.createGroupByTag(activity)
                } else if (id == R.id.create_channel) {
                    createChannel(activity)
                }
                return true
            }
        })

        // The "msg_shortcuts" event is logged when the menu is shown, separate from the per-item
        // events logged after a choice.
        popupMenu.show()
        //统计
        StatisticsManager.onEvent("click", "msg_shortcuts")
    }

    override fun workFragment(): Fragment {
        // A customer-service (swan) staff member's work tab is customer service's work bench.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
            // The customer service implementation is looked up by its interface class rather than
            // by a path.
            return ARouter.getInstance().navigation(CustomerService::class.java).workFragment()
        }
        // Otherwise the work tab comes from the work module's route, cast the same way as the
        // contacts fragment.
        return ARouter.getInstance().build("/finowork/workFragment").navigation() as Fragment
    }

    override fun discoverFragment(): Fragment {
        // The discover tab is customer service's feed.
        return ARouter.getInstance().navigation(CustomerService::class.java).discoveryFragment()
    }

    override fun mineFragment(): Fragment {
        return ARouter.getInstance().build("/finomine/fragment").navigation() as Fragment
    }

    override fun scanQrCode(activity: Activity, showBrowser: Boolean) {
        // The boolean travels to the scanner as the EXTRA_BROWSER extra.
        val intent = Intent(activity, QrCodeScanActivity::class.java)
        intent.putExtra("EXTRA_BROWSER", showBrowser)
        // The result returns to this activity's onActivityResult, which has to pass it on to
        // handleQrCodeScanResult for it to be handled.
        activity.startActivityForResult(intent, 1245)
        //统计
        StatisticsManager.onEvent("click", "msg_shortcuts_scan")
    }

    /**
     * resultCode is not read. A matching request code with a non-null Intent is enough to inspect
     * SCAN_RESULT, and any other request is ignored.
     */
    override fun handleQrCodeScanResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // 1245 is the request code used by scanQrCode
        if (requestCode == 1245 && data != null) {
            val text = data.getStringExtra("SCAN_RESULT")
            // Only text that isUrl accepts opens in the web view. A missing result, or plain
            // scanned text such as a single word, shows the short toast instead.
            if (text != null && text.isUrl()) {
                WebViewActivity.start(context, text)
            } else {
                Toast.makeText(context, "暂不支持的类型", Toast.LENGTH_SHORT).apply {
                    show()
                }
            }
        }
    }

    override fun startSearch(activity: Activity) {
        ARouter.getInstance().build("/finosearch/searchActivity").navigation(activity)
        //统计
        StatisticsManager.onEvent("click", "msg_search_icon")
    }

    override fun inflateAppsDrawerView(drawerLayout: androidx.drawerlayout.widget.DrawerLayout, drawerViewContainer: ViewGroup) {
        appletService?.inflateAppletDrawerView(drawerLayout, drawerViewContainer)
    }

    override fun startRoomChatOnSessionInit(context: Context, roomId: String) {
        // Opening the room waits until the session has started. RoomChatOpener then navigates with
        // the room id and this context.
        onSessionInitOnce(RoomChatOpener(roomId, context))
    }

    override fun startPrivateNetDisk(context: Context, name: String) {
        // The fragment container receives the private space type by its enum name under the "type"
        // key. The name argument is passed separately.
        val args = Bundle().apply {
            putString("type", SpaceType.Private.name)
        }
        FragmentContainerActivity.startRoute(context, "/finonetdisk/privateFileSpaceFragment", name, args)
    }

    override fun notifyConversationDataChanged(fragment: Fragment) {
        conversationService?.notifyConversationDataChanged(fragment)
    }

    override fun locateToNextChatWithUnreadMessages(fragment: Fragment) {
        conversationService!!.locateToNextConversationWithUnreadMessages(fragment)
    }

    override fun startAdviserZone(context: Context, userId: String) {
        val postcard = ARouter.getInstance().build("/finocontacts/adviserSpaceActivity")
        postcard.withString("userId", userId)
        // The adviser screen gets the user id and the API base URL from the SDK options.
        postcard.withString("baseUrl", ServiceFactory.getInstance().options.apiURL)
        postcard.navigation(context)
    }

    override fun webViewFragment(url: String): Fragment {
        // Built directly rather than through the router, with the URL put in its arguments under
        // EXTRA_URL.
        val fragment = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("EXTRA_URL", url)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Unlike RoomChatOpener, this uses FLAG_ACTIVITY_CLEAR_TOP. If a room activity is already in
     * the task, the activities above it are closed.
     */
    override fun startRoomChat(context: Context?, roomId: String?) {
        context ?: Log.e("ChatUIManagerImpl", "startRoomChat(context, roomId) with null Context.")
        roomId ?: Log.e("ChatUIManagerImpl", "startRoomChat(context, roomId) with null roomId.")
        val postcard = ARouter.getInstance().build("/finoroom/roomActivity")
        postcard.withString("roomId", roomId)
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postcard.navigation(context)
    }

}
