/*
 * Runs when a notice has been marked read. It posts a NoticeRefreshEvent carrying the notice id on
 * RxBus, then removes that id's fan push from FanPushManager.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finowork.model.NoticeRefreshEvent;
import com.syvonix.finowork.service.FanPushManager;

import io.reactivex.functions.Action;

final class NoticeRefreshAction implements Action {
    final String noticeId;

    @Override
    public final void run() {
        RxBus.INSTANCE.post(new NoticeRefreshEvent(this.noticeId));
        FanPushManager.INSTANCE.removeFanPush(this.noticeId);
    }

    NoticeRefreshAction(String noticeId) {
        super();
        this.noticeId = noticeId;
    }
}
