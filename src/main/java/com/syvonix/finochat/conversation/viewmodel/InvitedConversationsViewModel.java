/*
 * Rebuilds the invitation list when a network error is reported. The current session is resolved
 * up front. An RxJava chain then loads its room summaries, keeps the invite group, and maps it
 * into dated, grouped models using the session's store. The chain runs through
 * ReactiveXKt.asyncIO, its result replaces the shared conversations LiveData, and failures are
 * only logged.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;

public final class InvitedConversationsViewModel extends ConversationsViewModel {

    static {
        new InvitedConversationsViewModel.Companion();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void reportNetworkError() {
        ISessionManager mgr = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(mgr, "ServiceFactory.getInstance().sessionManager");
        MXSession session = mgr.getCurrentSession();
        // A missing session throws right here, in the calling method, before any chain is built.
        // Failures inside the chain instead reach InvitedLoadErrorHandler.
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The store is read once and handed to the mapper, which looks up each invited room in
            // it.
            IMXStore store = session.getDataHandler().getStore();
            Observable<List<RoomSummary>> invitedRoomSummaries = Observable.fromCallable(new InvitedRoomSummariesLoader(session)).map((Function) InviteSummariesSelector.INSTANCE);
            Observable summaryModels = invitedRoomSummaries.map(new InvitedSummaryModelMapper(session, store));
            Intrinsics.checkExpressionValueIsNotNull(summaryModels, "Observable\n             \u2026      }\n                }");
            ReactiveXKt.asyncIO(summaryModels).subscribe(new Consumer<List<? extends BaseModel>>() {
                @Override
                public final void accept(List<? extends BaseModel> it) {
                    // postValue is used so the update is accepted whatever thread delivers the
                    // list.
                    InvitedConversationsViewModel.this.getConversations().postValue((List) it);
                }
            }, (Consumer) InvitedLoadErrorHandler.INSTANCE);
        }
    }

    public InvitedConversationsViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
