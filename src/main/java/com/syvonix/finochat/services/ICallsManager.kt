/*
 * Declares the call-management service as an ARouter IProvider, so callers can look it up without
 * depending on the implementation. It covers one-to-one calls, Jitsi widget calls, session
 * registration, and room-leave or kick events.
 */
package com.syvonix.finochat.services

import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.template.IProvider
import com.syvonix.finochat.repository.widgets.Widget

import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.call.IMXCall

interface ICallsManager : IProvider {
    fun hasActiveCall(): Boolean
    fun checkDeadSingleCalls()
    fun getActiveSingleCall(): IMXCall?
    fun isFloatingWindowShowing(): Boolean
    fun getSingleCallIntent(
        context: Context,
        callId: String,
        callerId: String
    ): Intent
    fun hangUpSingleCall(roomId: String)
    /**
     * Both parameters default to null, so a caller may pass a room, a call, both or neither.
     */
    fun hangUpJitSiCall(roomId: String? = null, callId: String? = null)
    fun addSession(session: MXSession)
    fun removeSession(session: MXSession)
    fun onPreparingToLeaveRoom(roomId: String?)
    fun onRoomOwnerKickMember(roomId: String?, kickMemberId: String?)
    fun onJitsiCallUpdate(widget: Widget)
    fun joinJitsiCall(widget: Widget)
}
