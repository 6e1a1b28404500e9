/*
 * Holds the state of one notice's detail screen: the loaded notice and its replies as LiveData,
 * plus the reply target the caller sets. openNotice marks an unread notice read on the server,
 * ignoring any failure of that step, then fetches the detail, and it starts loadReply2 as soon as
 * it is subscribed. sendReply builds a reply from the loaded detail, the current session user, and
 * the stored parentId and replyUser. To reply to another reply, call setParentId and setReplyUser
 * before sendReply. Session data is read from ServiceFactory each time it is needed.
 */
package com.syvonix.finowork.notice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiKt;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeDetail;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeReply;
import com.syvonix.finowork.model.NoticeStatus;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.UpdateStatusReq;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NoticeDetailViewModel extends ViewModel {
    /**
     * Null makes sendReply send reply type 1 to the notice itself; any other value is sent as the
     * parent with reply type 2.
     */
    @Nullable
    private String parentId;
    @Nullable
    private NoticeUser replyUser;
    /**
     * Starts at 0. A nonzero value makes each successful loadReply2 also mark the replies read on
     * the server.
     */
    private int replyEnabled;
    @NotNull
    private final MutableLiveData<NoticeDetail> detailData = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<NoticeReply>> replyData = new MutableLiveData<>();
    @NotNull
    private final List<NoticeUser> readUsers = new ArrayList<>();

    static {
        new Companion(null);
    }

    @NotNull
    public final NoticeUser currentUser() {
        // Reads the current session three times, once per field. If no session exists, throwNpe
        // throws a NullPointerException before any user is built.
        ServiceFactory factory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = factory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String userId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(userId, "currentSession!!.myUserId");

        factory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
        sessionManager = factory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String displayName = session.getMyUser().displayname;
        // A missing display name or avatar URL becomes an empty string, so the returned NoticeUser
        // gets no null for either.
        if (displayName == null) {
            displayName = "";
        }

        factory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
        sessionManager = factory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String avatarUrl = session.getMyUser().avatar_url;
        if (avatarUrl == null) {
            avatarUrl = "";
        }
        return new NoticeUser(userId, displayName, avatarUrl);
    }

    @NotNull
    public final Completable sendReply(@Nullable NoticeContent content, @Nullable NoticeFile file) {
        NoticeApi api = NoticeApiKt.createNoticeApi();
        NoticeDetail detail = this.detailData.getValue();
        String id;
        // Falls back to an empty id when no detail has been loaded yet or the detail has no id, so
        // a reply sent before openNotice succeeds carries an empty notice id.
        if (detail == null || (id = detail.getId()) == null) {
            id = "";
        }
        // 1 when replying to the notice itself, 2 when replying to another reply
        int replyType = this.parentId == null ? 1 : 2;
        String parentId = this.parentId;
        // With no session this throws at call time, before any Completable is returned.
        NoticeUser user = this.currentUser();
        NoticeUser replyUser = this.replyUser;
        // The trailing mask 2 makes reply use its own default for its second argument instead of
        // the null passed. The null slots inside NoticeReply are left unset.
        return ReactiveXKt.asyncIO(NoticeApi.NoticeApiDefaults.reply(api,
                new NoticeReply(id, replyType, parentId, null, content, file, user, replyUser, null, null), null, 2, null));
    }

    @NotNull
    public final Completable openNotice(boolean isRead, @NotNull final String noticeId) {
        Intrinsics.checkParameterIsNotNull(noticeId, "noticeId");
        Completable statusUpdate;
        // Only an unread notice triggers the status update. A read one starts from an already
        // completed Completable, so the chain goes straight to fetching the detail.
        if (!isRead) {
            NoticeApi api = NoticeApiKt.createNoticeApi();
            ServiceFactory factory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = factory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String userId = session.getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(userId, "currentSession!!.myUserId");
            String status = NoticeStatus.read.name();
            // doOnComplete runs NoticeRefreshAction only when the status update succeeds. With no
            // session, this method throws before building the chain.
            statusUpdate = api.updateNoticeStatus(noticeId, new UpdateStatusReq(userId, status, null)).doOnComplete(new NoticeRefreshAction(noticeId));
        } else {
            statusUpdate = Completable.complete();
        }
        // The predicate logs the error and always returns true, so onErrorComplete turns any
        // status failure into completion and the detail is still fetched. doOnSubscribe calls
        // loadReply2 when the chain is subscribed, before the status update runs, so the replies
        // load independently of it.
        Single<NoticeDetail> detailSingle = statusUpdate.onErrorComplete(StatusErrorPredicate.INSTANCE).andThen(NoticeApiKt.createNoticeApi().getNoticeDetail(noticeId)).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                NoticeDetailViewModel.this.loadReply2(noticeId);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(detailSingle, "(if (!isRead)\n          \u2026e { loadReply(noticeId) }");
        // The fetched detail is published to detailData and then dropped, so callers get only a
        // Completable. Nothing is requested until that Completable is subscribed.
        Completable result = ReactiveXKt.asyncIO(detailSingle).doOnSuccess(new Consumer<NoticeDetail>() {
            @Override
            public final void accept(NoticeDetail it) {
                NoticeDetailViewModel.this.getDetailData().setValue(it);
            }
        }).toCompletable();
        Intrinsics.checkExpressionValueIsNotNull(result, "(if (!isRead)\n          \u2026         .toCompletable()");
        return result;
    }

    public final int getReplyEnabled() {
        return this.replyEnabled;
    }

    public final void setReplyEnabled(int replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    @NotNull
    public final MutableLiveData<NoticeDetail> getDetailData() {
        return this.detailData;
    }

    public final void setParentId(@Nullable String parentId) {
        this.parentId = parentId;
    }

    public final void setReplyUser(@Nullable NoticeUser replyUser) {
        this.replyUser = replyUser;
    }

    @NotNull
    public final MutableLiveData<List<NoticeReply>> getReplyData() {
        return this.replyData;
    }

    public final void loadReply2(@NotNull final String noticeId) {
        Intrinsics.checkParameterIsNotNull(noticeId, "noticeId");
        // Subscribes at once, so calling this starts the request rather than handing one back.
        // Mask 2 makes getReply use its default for its second argument.
        Disposable disposable = ReactiveXKt.asyncIO(NoticeApi.NoticeApiDefaults.getReply(NoticeApiKt.createNoticeApi(), noticeId, null, 2, null)).doOnSuccess(new Consumer<List<NoticeReply>>() {
            @Override
            public final void accept(List<NoticeReply> it) {
                // The mark-read request runs separately, and its outcome is only logged. With no
                // session, the throw inside doOnSuccess becomes an error of the load, so replyData
                // is not updated and the failure is logged as loadreply.
                if (NoticeDetailViewModel.this.getReplyEnabled() != 0) {
                    NoticeApi api = NoticeApiKt.createNoticeApi();
                    ServiceFactory factory = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(factory, "ServiceFactory.getInstance()");
                    ISessionManager sessionManager = factory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                    MXSession session = sessionManager.getCurrentSession();
                    if (session == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    String userId = session.getMyUserId();
                    Intrinsics.checkExpressionValueIsNotNull(userId, "currentSession!!.myUserId");
                    String status = NoticeStatus.read.name();
                    ReactiveXKt.asyncIO(api.updateReplyStatus(noticeId, new UpdateStatusReq(userId, status, null))).subscribe(ReplyStatusSuccessAction.INSTANCE, ReplyStatusErrorConsumer.INSTANCE);
                }
            }
        }).subscribe(new Consumer<List<NoticeReply>>() {
            @Override
            public final void accept(List<NoticeReply> it) {
                // Each successful load replaces the whole reply list. On failure, replyData keeps
                // its previous value.
                NoticeDetailViewModel.this.getReplyData().setValue(it);
            }
        }, LoadReplyErrorConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "noticeApi.getReply(notic\u2026(TAG, \"loadreply\", it) })");
    }

    @NotNull
    public final List<NoticeUser> getReadUsers() {
        return this.readUsers;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
