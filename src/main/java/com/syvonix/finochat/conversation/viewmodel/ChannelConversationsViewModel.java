/*
 * Reloads the channel list when a network error is reported. After the parent's handling runs,
 * channel summaries are loaded through ReactiveXKt.asyncIO, and ChannelSummariesCollector splits
 * each emitted RoomSummaries into three lists owned by this call. Only on completion are those
 * lists mapped to summary models and posted to the shared conversations LiveData. Failures go to
 * ChannelLoadErrorHandler, which only logs, so on error nothing is posted.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.conversation.summaries.ConversationSummariesKt;
import com.syvonix.finochat.repository.matrix.RoomSummaries;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelConversationsViewModel extends ConversationsViewModel {

    static {
        new ChannelConversationsViewModel.Companion();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void reportNetworkError() {
        super.reportNetworkError();
        // Fresh lists are created on every call, so separate reports never share results. The
        // collector fills them and the completion action reads them once.
        final ArrayList inviteList = new ArrayList();
        final ArrayList favouriteList = new ArrayList();
        final ArrayList commonList = new ArrayList();
        ReactiveXKt.asyncIO(ConversationSummariesKt.loadChannels()).subscribe((Consumer) (new ChannelSummariesCollector(inviteList, favouriteList, commonList)), (Consumer) ChannelLoadErrorHandler.INSTANCE, new Action() {
            @Override
            public final void run() {
                // postValue is used so the update is accepted whatever thread runs the completion
                // action.
                ChannelConversationsViewModel.this.getConversations().postValue((List) ConversationSummariesKt.mapToSummaryModels(new RoomSummaries((List) inviteList, (List) favouriteList, (List) commonList)));
            }
        });
    }

    public ChannelConversationsViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
