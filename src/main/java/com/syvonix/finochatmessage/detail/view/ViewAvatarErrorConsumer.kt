/*
 * Error consumer that logs avatar-viewing failures at error level together with the throwable.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

val ViewAvatarErrorConsumer = Consumer<Throwable> { throwable -> Log.e("RoomDetailActivity", "viewAvatar", throwable) }
