/*
 * Backs the transfer-order screen. refreshOnlineStatus fetches online groups and staff and
 * publishes them through BehaviorSubjects, keeping a per-user file cache of the staff list between
 * refreshes. The screen writes the chosen group and staff ids into the two LiveData sets, and
 * submitTurnOrder reads those sets, sends the transfer request and publishes a Failure or a
 * PlaceholderItem on turnResultSubject. The selection sets must be non-null when submitTurnOrder
 * runs.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.GroupOnline;
import com.syvonix.finocustomerservice.model.GroupsOnlineInfo;
import com.syvonix.finocustomerservice.model.StaffOnline;
import com.syvonix.finocustomerservice.model.TurnOrderReq;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

public final class TurnOrderViewModel extends ViewModel {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private final BehaviorSubject<List<GroupOnline>> groupsSubject;
    @NotNull
    private final BehaviorSubject<List<StaffOnline>> staffsSubject;
    /**
     * Receives a Failure when the transfer fails, or PlaceholderItem when it succeeds.
     */
    @NotNull
    private final BehaviorSubject<TransOrderItem> turnResultSubject;
    @NotNull
    private final MutableLiveData<Set<String>> selectGroups;
    @NotNull
    private final MutableLiveData<Set<String>> selectStaffs;

    public TurnOrderViewModel() {
        BehaviorSubject subject = BehaviorSubject.create();
        this.groupsSubject = subject;
        subject = BehaviorSubject.create();
        this.staffsSubject = subject;
        subject = BehaviorSubject.create();
        this.turnResultSubject = subject;
        MutableLiveData liveData = new MutableLiveData();
        // Starts non-null because submitTurnOrder throws NullPointerException when either
        // selection value is null.
        liveData.setValue(new LinkedHashSet());
        this.selectGroups = liveData;
        liveData = new MutableLiveData();
        liveData.setValue(new LinkedHashSet());
        this.selectStaffs = liveData;
    }

    // Writes the staff list to a per-user cache file: turn_order_staffs_<userId>
    private final void saveStaffs(List<StaffOnline> staffs) {
        // The file name built below must match the one CachedStaffsLoader reads.
        String data = GsonKt.toJson(staffs);
        ServiceFactory factory = ServiceFactory.getInstance();
        ISessionManager sessionManager = factory.getSessionManager();
        Context appContext = sessionManager.getApplicationContext();
        File filesDir = appContext.getFilesDir();
        StringBuilder builder = (new StringBuilder()).append("turn_order_staffs_");
        factory = ServiceFactory.getInstance();
        sessionManager = factory.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        String userId;
        if(session != null) {
            userId = session.getMyUserId();
        } else {
            userId = null;
        }

        if(userId == null) {
            userId = "";
        }

        String fileName = builder.append(userId).toString();
        FileUtils.saveDataToFile(new File(filesDir, fileName), data);
    }

    private final Single<List<StaffOnline>> cacheStaffs() {
        // Nothing is read here; the file access happens when the staff chain is subscribed, not
        // when cacheStaffs is called.
        Single staffs = Single.fromCallable(CachedStaffsLoader.INSTANCE);
        return staffs;
    }

    @SuppressLint({"CheckResult"})
    public final void refreshOnlineStatus() {
        // Groups come only from this request. On failure groupsSubject gets an empty list, so the
        // screen stops loading, and the error is logged. The staff list from the response is
        // written to the cache for a later refresh.
        ReactiveXKt.asyncIO(PosterApiKt.providePosterApi().listOnlineStaff()).doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                TurnOrderViewModel.this.getGroupsSubject().onNext(CollectionsKt.<GroupOnline>emptyList());
            }
        }).subscribe(new Consumer<GroupsOnlineInfo>() {
            @Override
            public final void accept(GroupsOnlineInfo info) {
                TurnOrderViewModel.this.getGroupsSubject().onNext(info.getGroups());
                List<StaffOnline> staffs = info.getStaffs();
                // An empty server list is saved too; the next cache read then parses to an empty
                // list, which NonEmptyStaffsFilter drops so the server list is used.
                TurnOrderViewModel.this.saveStaffs(staffs);
            }
        }, GroupOnlineErrorLogger.INSTANCE);
        // Cached staffs first, then the server's list (an empty list if the request fails); an
        // empty list if neither has staff
        Observable<List<StaffOnline>> staffs = cacheStaffs().concatWith(PosterApiKt.providePosterApi().listOnlineStaff().map(StaffsExtractor.INSTANCE).onErrorReturn(EmptyStaffsFallback.INSTANCE)).filter(NonEmptyStaffsFilter.INSTANCE).first(CollectionsKt.<StaffOnline>emptyList()).toObservable();
        // Concat subscribes to the server request only after the cache completes, and first()
        // stops at the first match. Example: a cache of two staff is emitted at once and the
        // second listOnlineStaff request is never made; an empty cache, as on first use, falls
        // through to the server.
        ReactiveXKt.asyncIO(staffs).subscribe(new Consumer<List<StaffOnline>>() {
            @Override
            public final void accept(List<StaffOnline> it) {
                TurnOrderViewModel.this.getStaffsSubject().onNext(it);
            }
        });
    }

    @SuppressLint({"CheckResult"})
    public final void submitTurnOrder(@NotNull final String orderId, @NotNull String roomId, @NotNull String retailId, @NotNull String staffId) {
        CustomerServiceApi api = PosterApiKt.providePosterApi();
        Object staffs = this.selectStaffs.getValue();
        if(staffs == null) {
            throw new NullPointerException();
        }

        // toList copies the set, so the request keeps this snapshot even if the selection changes
        // later.
        List staffList = CollectionsKt.toList((Iterable) staffs);
        Object groups = this.selectGroups.getValue();
        if(groups == null) {
            throw new NullPointerException();
        }

        TurnOrderReq request = new TurnOrderReq(orderId, roomId, retailId, staffId, staffList, CollectionsKt.toList((Iterable) groups), null);
        // transferOrder completes without a value, so success is handled by an Action, and errors
        // reach doOnError first, then TurnOrderErrorLogger.
        ReactiveXKt.asyncIO(api.transferOrder(request)).doOnError(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                BehaviorSubject<TransOrderItem> subject = TurnOrderViewModel.this.getTurnResultSubject();
                subject.onNext(new Failure(it));
            }
        }).subscribe(new Action() {
            @Override
            public final void run() {
                TurnOrderViewModel.this.getTurnResultSubject().onNext(PlaceholderItem.INSTANCE);
                // Records a statistics event carrying the order id, only after a successful
                // transfer.
                StatisticsManager.INSTANCE.onEvent("done", "msg_room_transfer_advisory", TuplesKt.to("id", orderId));
            }
        }, TurnOrderErrorLogger.INSTANCE);
    }

    /**
     * Exposed as the subject itself, so callers can both subscribe and push values.
     */
    @NotNull
    public final BehaviorSubject<List<GroupOnline>> getGroupsSubject() {
        return this.groupsSubject;
    }

    @NotNull
    public final BehaviorSubject<TransOrderItem> getTurnResultSubject() {
        return this.turnResultSubject;
    }

    /**
     * The screen writes selections through these LiveData objects before calling submitTurnOrder.
     */
    @NotNull
    public final MutableLiveData<Set<String>> getSelectedGroups() {
        return this.selectGroups;
    }

    @NotNull
    public final MutableLiveData<Set<String>> getSelectedStaffs() {
        return this.selectStaffs;
    }

    @NotNull
    public final BehaviorSubject<List<StaffOnline>> getStaffsSubject() {
        return this.staffsSubject;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
