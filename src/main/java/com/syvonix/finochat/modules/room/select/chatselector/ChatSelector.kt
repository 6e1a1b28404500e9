package com.syvonix.finochat.modules.room.select.chatselector

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Builds a [ChatSelectorConfig] and opens the selector screen its activityRouterPath names, with
 * the config under "EXTRA_CONFIG" (where BaseChatSelectorActivity reads it).
 */
class ChatSelector private constructor(private val context: Context) {

    private val config = ChatSelectorConfig<Parcelable>()

    companion object {
        fun from(context: Context): ChatSelector = ChatSelector(context)
    }

    fun userId(userId: String?) = apply { config.userId = userId }

    fun title(title: String?) = apply { config.title = title }

    fun maxSelectableCount(count: Int) = apply { config.maxSelectableCount = count }

    fun onlyGroupChats(onlyGroupChats: Boolean) = apply { config.onlyGroupChats = onlyGroupChats }

    fun allowSearch(allowSearch: Boolean) = apply { config.allowSearch = allowSearch }

    fun defaultSelectedChats(chats: ArrayList<String>?) = apply { config.defaultSelectedChats = chats }

    fun action(action: Int) = apply { config.action = action }

    fun params1(params: Parcelable?) = apply { config.params1 = params }

    fun build() = this

    fun start() {
        ARouter.getInstance().build(config.activityRouterPath)
            .withParcelable("EXTRA_CONFIG", config)
            .navigation(context)
    }

    /** The context must be an Activity: the result comes back to its onActivityResult. */
    fun startForResult(requestCode: Int) {
        ARouter.getInstance().build(config.activityRouterPath)
            .withParcelable("EXTRA_CONFIG", config)
            .navigation(context as Activity, requestCode)
    }
}
