/*
 * Lists the current session's favourite and common rooms that are not direct chats. onCreate sets
 * up the toolbar, the adapter and the RecyclerView; every onResume calls loadGroups. That method
 * loads the summaries on a computation thread, flattens them into single items, drops direct
 * rooms, gathers the rest into one list and hands it to the adapter on the main thread, showing or
 * hiding an empty-state image. The nested classes are single-instance pipeline stages, and the
 * subscriber reaches the private adapter through getAdapter. Errors, including having no current
 * session, are only printed, so the list keeps its last contents.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.recent.contacts.RecentRoomAdapter;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GroupsCenterActivity extends BaseActivity {
    /**
     * Stays null until onCreate runs; every use goes through a null check.
     */
    private RecentRoomAdapter adapter;
    /**
     * Maps view ids to views found earlier, so repeated lookups skip findViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Lets the anonymous subscriber read the private adapter; it returns null if onCreate has not
     * yet set it.
     */
    public static final RecentRoomAdapter getAdapter(GroupsCenterActivity groupsCenterActivity) {
        return groupsCenterActivity.adapter;
    }

    static final class SessionRoomLoader implements Callable<RoomSummaries> {
        public static final SessionRoomLoader INSTANCE = new SessionRoomLoader();

        SessionRoomLoader() {
        }

        /**
         * Runs on the computation thread once per subscription. With no current session it throws,
         * which fromCallable turns into an error that ErrorLogger prints.
         */
        @Override
        public final RoomSummaries call() {
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = instance.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            if (currentSession != null) {
                return RoomSummaryUtils.loadRoomSummaries(currentSession);
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Turns the one RoomSummaries result into a stream of single summaries so the filter can test
     * each room on its own.
     */
    static final class FavouriteSummaryMapper<T, R> implements Function<RoomSummaries, Observable<RoomSummary>> {
        public static final FavouriteSummaryMapper INSTANCE = new FavouriteSummaryMapper();

        FavouriteSummaryMapper() {
        }

        @NotNull
        @Override
        public final Observable<RoomSummary> apply(@NotNull RoomSummaries roomSummaries) {
            Intrinsics.checkParameterIsNotNull(roomSummaries, "it");
            return Observable.fromIterable(roomSummaries.getFavouriteAndCommonSummaries());
        }
    }

    // Keeps only group rooms, skipping direct chats
    static final class DirectRoomFilter<T> implements Predicate<RoomSummary> {
        public static final DirectRoomFilter INSTANCE = new DirectRoomFilter();

        DirectRoomFilter() {
        }

        @Override
        public final boolean test(@NotNull RoomSummary roomSummary) {
            Intrinsics.checkParameterIsNotNull(roomSummary, "it");
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = instance.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            // The session is looked up again for every room. If there is none, a null data handler
            // is passed, and whether that room counts as direct is left to RoomSummaryUtils.
            return !RoomSummaryUtils.isDirectRoom(currentSession != null ? currentSession.getDataHandler() : null, roomSummary.getRoomId());
        }
    }

    /**
     * Error sink for the whole load: the stack trace is printed and the screen is left unchanged.
     */
    static final class ErrorLogger<T> implements Consumer<Throwable> {
        public static final ErrorLogger INSTANCE = new ErrorLogger();

        ErrorLogger() {
        }

        @Override
        public final void accept(Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Each call starts a new load, and onResume calls it each time the screen returns, so the list
     * is rebuilt on every return.
     */
    private final void loadGroups() {
        Observable<RoomSummaries> fromCallable = Observable.fromCallable(SessionRoomLoader.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(fromCallable, "Observable.fromCallable …aries(currentSession!!) }");
        // bindToLifecycle ties the stream to this activity, so a load started in onResume is
        // dropped at the matching onPause. subscribeOn moves the callable to the computation
        // thread wherever it sits in the chain. toList waits for all filtered rooms and emits them
        // as one list, and observeOn makes the adapter and view updates run on the main thread.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(fromCallable, this).flatMap(FavouriteSummaryMapper.INSTANCE).filter(DirectRoomFilter.INSTANCE).subscribeOn(Schedulers.computation()).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RoomSummary>>() {
            @Override
            public final void accept(List<RoomSummary> list) {
                // true XOR not-empty is true only for an empty list. With zero rooms, !isEmpty()
                // is false and true^false is true, so the empty branch runs; with three rooms it
                // is true^true, false, and the else branch shows them.
                if (true ^ !list.isEmpty()) {
                    // In the empty case the adapter is given the empty list, so rows from an
                    // earlier load are cleared.
                    RecentRoomAdapter emptyAdapter = GroupsCenterActivity.getAdapter(GroupsCenterActivity.this);
                    if (emptyAdapter != null) {
                        emptyAdapter.setSummaries(list);
                    }
                    ImageView imageView = (ImageView) GroupsCenterActivity.this._$_findCachedViewById(R.id.contacts_no_member);
                    Intrinsics.checkExpressionValueIsNotNull(imageView, "contacts_no_member");
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    ImageView emptyView = (ImageView) GroupsCenterActivity.this._$_findCachedViewById(R.id.contacts_no_member);
                    Intrinsics.checkExpressionValueIsNotNull(emptyView, "contacts_no_member");
                    emptyView.setVisibility(View.GONE);
                    // The image is hidden before the new rows are set, so a screen that was empty
                    // earlier no longer shows the placeholder over the list.
                    RecentRoomAdapter adapter = GroupsCenterActivity.getAdapter(GroupsCenterActivity.this);
                    if (adapter != null) {
                        adapter.setSummaries(list);
                    }
                }
            }
        }, ErrorLogger.INSTANCE);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Clearing forces the next lookup for each id to call findViewById again.
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // The cache is created lazily on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A view that is not found is stored as null, and the get returns null again next time, so
        // a missing view is searched for on every call.
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any cached lookup. Otherwise findViewById returns null and
        // that null is cached.
        setContentView(R.layout.finocontacts_activity_groups_center);
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        initToolBar(toolbar, null);
        // The adapter is created before onResume starts the first load, so the subscriber normally
        // finds it non-null.
        this.adapter = new RecentRoomAdapter(this);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rv_recent);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_recent");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rv_recent);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rv_recent");
        recyclerView2.setAdapter(this.adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the list after every return to this
        // screen.
        loadGroups();
    }

    /**
     * Has no members; the static block below only constructs an instance and keeps no reference to
     * it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
