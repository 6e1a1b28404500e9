/*
 * Error consumer that logs only the throwable's localized message, at info level and without a
 * stack trace.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

val LogLocalizedErrorConsumer = Consumer<Throwable> { throwable -> Log.i("RoomDetailActivity", throwable.localizedMessage) }
