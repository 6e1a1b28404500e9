/*
 * Declares a routable provider for picking people and creating or extending rooms. Some methods
 * only need a Context and a room id, while the pickers pair an Activity with a request code. The
 * companion constants give the key names for the picked list and its names.
 */
package com.syvonix.finochat.finocontactsapi

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface SelectorService : IProvider {

    /**
     * Reports one of three outcomes: cancelled, success with data, or failure with a code and
     * message.
     */
    interface SelectorServiceCallback<T> {
        fun onCancel()

        fun onSuccess(data: T)

        fun onFailure(code: Int, msg: String)
    }

    fun createRoom(context: Context)

    /**
     * `type` defaults to null when the caller omits it.
     */
    fun createRoomFromRoom(activity: Activity, roomId: String, keepMembers: Boolean, type: Int? = null)

    fun createGroupByTag(activity: Activity)

    fun addMembers(context: Context, roomId: String)

    fun addMembersShareChannel(context: Context, roomId: String)

    fun forwardMessage(context: Context, content: String?, callback: ForwardCallback? = null)

    fun selectForResult(
        activity: Activity,
        originMembers: ArrayList<String>,
        pickedMembers: ArrayList<String>,
        requestCode: Int,
        initTag: Boolean = true
    )

    /**
     * `exclude` has no default and follows the defaulted `initTag`, so a positional call must also
     * pass `initTag`, or the call names `exclude`; a call with only four arguments resolves to the
     * overload above.
     */
    fun selectForResult(
        activity: Activity,
        originMembers: ArrayList<String>,
        pickedMembers: ArrayList<String>,
        requestCode: Int,
        initTag: Boolean = true,
        exclude: Boolean?
    )

    fun selectForBusinessCard(
        activity: Activity,
        requestCode: Int
    )

    /**
     * `isIncludeFedUser` is nullable and defaults to true.
     */
    fun selectForResultSingle(
        activity: Activity,
        requestCode: Int,
        isIncludeFedUser: Boolean? = true
    )

    companion object {
        const val EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST"
        const val EXTRA_RESULT_LIST_NAME = "EXTRA_RESULT_LIST_NAME"
    }

}
