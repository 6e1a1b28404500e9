/*
 * Error consumer that logs a throwable's localized message at error level under the
 * RoomDetailActivity tag, with a leave-room prefix.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

val LeaveRoomErrorConsumer = Consumer<Throwable> { it -> Log.e("RoomDetailActivity", "leaveRoomAction single timer : " + it.localizedMessage) }
