/*
 * Error handler for the command-list fetch: it logs the throwable, then returns a Single that
 * never emits or terminates, so the Completable built in loadCommands never completes after a
 * failure.
 */
package com.syvonix.finochatmessage.capture

import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.model.command.Command
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class EmptyOnErrorMapper : Function<Throwable, SingleSource<out List<Command>>> {
    override fun apply(t: Throwable): SingleSource<out List<Command>> {
        Log.e("GlobalCommandHelper", "getCommand", t)
        return Single.never()
    }

    companion object {
        val instance = EmptyOnErrorMapper()
    }
}
