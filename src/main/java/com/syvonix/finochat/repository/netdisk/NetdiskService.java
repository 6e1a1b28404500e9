/*
 * Singleton facade over the netdisk REST API for forwarding, combined forwarding, favoriting and
 * trace reporting. Forward and favorite successes feed back into reportTrace, which sends a
 * separate fire-and-forget request. A failed trace therefore never affects the original operation.
 * The favorite methods subscribe internally and discard the Disposable, so their requests cannot
 * be cancelled and keep the context alive until they finish. forwardMultiple and
 * combineForwardNetdisk instead return an unsubscribed Single that the caller must subscribe to.
 */
package com.syvonix.finochat.repository.netdisk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.space.CombineForwardNetdiskReq;
import com.syvonix.finochat.model.space.CombineForwardNetdiskSuccResp;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.ReportTraceReq;
import com.syvonix.finochat.model.space.TraceDevice;
import com.syvonix.finochat.rest.BaseNetDiskApiKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class NetdiskService {

    public static final NetdiskService INSTANCE = new NetdiskService();

    private NetdiskService() {
    }

    @NotNull
    public static final String TAG = "NetdiskService";

    /**
     * Nothing is sent until the caller subscribes. The trace runs inside doOnSuccess, so it fires
     * only for a successful forward from a netdisk source and passes along the list of successful
     * results as returned.
     */
    @NotNull
    public static final Single<ForwardMultiRsp> forwardMultiple(@NotNull ForwardMultiReq req) {
        // Files forwarded from the netdisk are traced after a successful forward
        Single<ForwardMultiRsp> forwarded = BaseNetDiskApiKt.getBaseNetDiskApi().forwardMultiple(req).doOnSuccess(new Consumer<ForwardMultiRsp>() {
            @Override
            public final void accept(ForwardMultiRsp it) {
                if (req.getSrcNetdiskID() != null) {
                    INSTANCE.reportTrace(req.getSrcRoom(), Operation.FORWARD, req.getSrcNetdiskID(), it.getSuccessRes());
                }

            }
        });
        return forwarded;
    }

    /**
     * Builds the request from the current user's ID and the given ids. With no current session it
     * throws NullPointerException right away at call time, not through the returned Single.
     */
    @SuppressLint(value = "CheckResult")
    @NotNull
    public final Single<CombineForwardNetdiskSuccResp> combineForwardNetdisk(@NotNull ArrayList<String> ids) {

        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            String myUserId = currentSession.getMyUserId();
            CombineForwardNetdiskReq req = new CombineForwardNetdiskReq(myUserId, ids);
            return BaseNetDiskApiKt.getBaseNetDiskApi().combineForward(req);
        }
        throw new NullPointerException();
    }

    /**
     * Order matters here: doOnSuccess starts the trace before the success toast is shown. A 406 or
     * any other error goes to FavoriteErrorToast, and no trace is sent.
     */
    @SuppressLint("CheckResult")
    public final void favorite(@NotNull Context context, @NotNull FileReq fileReq) {
        ReactiveXKt.asyncIO(BaseNetDiskApiKt.getBaseNetDiskApi().favorite(fileReq))
                .doOnSuccess(new FavoriteTraceReporter(fileReq))
                .subscribe(new FavoriteSuccessToast(context), new FavoriteErrorToast(context));
    }

    /**
     * Same request as favorite, but a successful result is ignored. A failure still shows a toast
     * through FavoriteNoTipErrorToast.
     */
    @SuppressLint("CheckResult")
    public final void favoriteNoTip(@NotNull Context context, @NotNull FileReq fileReq) {
        ReactiveXKt.asyncIO(BaseNetDiskApiKt.getBaseNetDiskApi().favorite(fileReq))
                .doOnSuccess(new FavoriteNoTipTraceReporter(fileReq))
                .subscribe(FavoriteNoTipSuccessIgnorer.INSTANCE, new FavoriteNoTipErrorToast(context));
    }

    /**
     * Sends the enum constant's name as the operation, so Operation.FAVORITE becomes "FAVORITE",
     * together with a fresh TraceDevice. The result is ignored and errors are only logged, so a
     * failed trace is neither retried nor shown to the user.
     */
    @SuppressLint("CheckResult")
    public final void reportTrace(@Nullable String srcRoom, @NotNull Operation operation, @NotNull String netdiskID, @Nullable List<String> successRes) {

        ReportTraceReq req = new ReportTraceReq(
                srcRoom,
                operation.name(),
                netdiskID,
                successRes,
                new TraceDevice());

        ReactiveXKt.asyncIO(
                BaseNetDiskApiKt.getBaseNetDiskApi().reportTrace(req)
        ).subscribe(ReportTraceCompleteAction.INSTANCE, ReportTraceErrorLogger.INSTANCE);
    }
}
