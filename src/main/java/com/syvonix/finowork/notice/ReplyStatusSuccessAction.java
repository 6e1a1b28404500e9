/*
 * Writes a debug log line when the request that marks replies read completes; one shared instance
 * is the success callback.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Action;

final class ReplyStatusSuccessAction implements Action {
    public static final ReplyStatusSuccessAction INSTANCE = new ReplyStatusSuccessAction();

    @Override
    public final void run() {
        Log.Companion.d("NoticeDetailViewModel", "updateReplyStatus success");
    }
}
