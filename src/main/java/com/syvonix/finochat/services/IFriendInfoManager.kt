/*
 * Declares an ARouter provider that opens a user's info screen, with an optional room.
 */
package com.syvonix.finochat.services

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface IFriendInfoManager : IProvider {
    fun toActivity(context: Context?, targetUserId: String, roomId: String? = null)
}
