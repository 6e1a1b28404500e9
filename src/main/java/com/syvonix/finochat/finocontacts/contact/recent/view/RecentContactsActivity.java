/*
 * Lists the current session's favourite and common rooms that are direct chats. Every onResume
 * calls loadRecentContacts. That method loads the summaries on a computation thread, emits them
 * one by one and keeps only direct rooms, and FriendCollector adds each one to a list made fresh
 * for that call. When the stream completes, a completion action hands that list to the adapter on
 * the UI thread and shows or hides the empty-state image. The list is shared between the collector
 * and the completion action, so it may only be read after completion. An error goes to ErrorLogger
 * instead, and the completion action then does not run.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.recent.contacts.RecentContactAdapter;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RecentContactsActivity extends BaseActivity {
    /**
     * Set in onCreate and read by the completion action through getAdapter; null before onCreate.
     */
    private RecentContactAdapter adapter;
    /**
     * Maps view ids to views already found, filled lazily by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Has no members; the static block below only constructs it once and keeps no reference.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new RecentContactsActivity.Companion(null);
    }


    /**
     * Lets the nested Runnable reach the private adapter field; it can return null before
     * onCreate.
     */
    public static final RecentContactAdapter getAdapter(RecentContactsActivity activity) {
        return activity.adapter;
    }

    static final class SessionRoomLoader implements Callable<RoomSummaries> {
        public static final RecentContactsActivity.SessionRoomLoader INSTANCE = new RecentContactsActivity.SessionRoomLoader();

        SessionRoomLoader() {
        }

        @Override
        public final RoomSummaries call() {
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = instance.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession currentSession = sessionManager.getCurrentSession();
            // With a current session this loads all summaries. Without one it throws, fromCallable
            // turns that into an error, and ErrorLogger receives it.
            if (currentSession != null) {
                return RoomSummaryUtils.loadRoomSummaries(currentSession);
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Flattens the favourite and common summaries into single items so each room can be tested and
     * collected on its own.
     */
    static final class FavouriteSummaryMapper<T, R> implements Function<RoomSummaries, Observable<RoomSummary>> {
        public static final RecentContactsActivity.FavouriteSummaryMapper INSTANCE = new RecentContactsActivity.FavouriteSummaryMapper();

        FavouriteSummaryMapper() {
        }

        @NotNull
        @Override
        public final Observable<RoomSummary> apply(@NotNull RoomSummaries roomSummaries) {
            Intrinsics.checkParameterIsNotNull(roomSummaries, "it");
            return Observable.fromIterable(roomSummaries.getFavouriteAndCommonSummaries());
        }
    }

    // Keeps only direct chats
    static final class DirectRoomFilter<T> implements Predicate<RoomSummary> {
        public static final RecentContactsActivity.DirectRoomFilter INSTANCE = new RecentContactsActivity.DirectRoomFilter();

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
            // This is the exact opposite of GroupsCenterActivity's filter on the same data, so the
            // two screens split the rooms between them. A missing session passes a null data
            // handler, and the result is then up to RoomSummaryUtils.
            return RoomSummaryUtils.isDirectRoom(currentSession != null ? currentSession.getDataHandler() : null, roomSummary.getRoomId());
        }
    }

    /**
     * Called once per direct room on the computation thread, since there is no observeOn before
     * subscribe.
     */
    static final class FriendCollector<T> implements Consumer<RoomSummary> {
        /**
         * The same list object that loadRecentContacts later reads in its completion action.
         */
        final ArrayList summaries;

        FriendCollector(ArrayList summaries) {
            this.summaries = summaries;
        }

        @Override
        public final void accept(RoomSummary roomSummary) {
            // Runs one database query per room, on the thread that delivers the item.
            FriendDao friendDao = DbService.INSTANCE.getDaoSession().getFriendDao();
            QueryBuilder queryBuilder = friendDao.queryBuilder();
            Property property = FriendDao.Properties.RoomId;
            Intrinsics.checkExpressionValueIsNotNull(roomSummary, "it");
            // greenDAO's unique() returns null when no Friend row has this room id and throws when
            // several do; a throw here ends the stream through ErrorLogger.
            Friend friend = (Friend) queryBuilder.where(property.eq(roomSummary.getRoomId())).unique();
            if (friend != null) {
                boolean isBot = friend.isBot;
            }
            // Each summary that reaches the collector is added to the list, in the order the rooms
            // were emitted.
            this.summaries.add(roomSummary);
        }
    }

    /**
     * On error the stack trace is printed. The completion action does not run, so the adapter
     * keeps its earlier rows.
     */
    static final class ErrorLogger<T> implements Consumer<Throwable> {
        public static final RecentContactsActivity.ErrorLogger INSTANCE = new RecentContactsActivity.ErrorLogger();

        ErrorLogger() {
        }

        @Override
        public final void accept(Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The Disposable from subscribe is not kept; the lifecycle binding is what ends the
     * subscription.
     */
    @SuppressLint({"CheckResult"})
    private final void loadRecentContacts() {
        // A fresh list per call, so a second onResume does not add rooms on top of those from the
        // first.
        ArrayList summaries = new ArrayList();
        // subscribeOn is applied before the lifecycle binding, so the callable and every later
        // stage run on the computation thread.
        Observable<RoomSummaries> subscribeOn = Observable.fromCallable(SessionRoomLoader.INSTANCE).subscribeOn(Schedulers.computation());
        Intrinsics.checkExpressionValueIsNotNull(subscribeOn, "Observable.fromCallable …Schedulers.computation())");
        // Three handlers: FriendCollector per item, ErrorLogger on failure and the Action on
        // completion. Only one of the last two runs for a given load.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(subscribeOn, this).flatMap(FavouriteSummaryMapper.INSTANCE).filter(DirectRoomFilter.INSTANCE).subscribe(new FriendCollector(summaries), ErrorLogger.INSTANCE, new Action() {
            @Override
            public final void run() {
                // Completion arrives on the computation thread, so the adapter and image updates
                // are posted to the UI thread.
                RecentContactsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Only an empty result shows the empty-state image. Either result
                        // replaces the adapter's summaries.
                        if (!summaries.isEmpty()) {
                            RecentContactAdapter adapter = RecentContactsActivity.getAdapter(RecentContactsActivity.this);
                            if (adapter != null) {
                                adapter.setSummaries(summaries);
                            }
                            ((ImageView) RecentContactsActivity.this._$_findCachedViewById(R.id.contacts_no_member)).setVisibility(View.GONE);
                            return;
                        }
                        RecentContactAdapter adapter = RecentContactsActivity.getAdapter(RecentContactsActivity.this);
                        if (adapter != null) {
                            adapter.setSummaries(summaries);
                        }
                        // With an empty list the adapter is still given it, so rows from an
                        // earlier load are cleared, and the placeholder is then shown.
                        ImageView imageView = (ImageView) RecentContactsActivity.this._$_findCachedViewById(R.id.contacts_no_member);
                        Intrinsics.checkExpressionValueIsNotNull(imageView, "contacts_no_member");
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A null result from findViewById is stored, but reading it back gives null again, so missing
     * views are searched for on every call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Must come before any cached lookup; otherwise a null view would be stored for that id.
        setContentView(R.layout.finocontacts_activity_recent_contacts);
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        initToolBar(toolbar, null);
        // Created before onResume starts loading, so the completion action normally finds an
        // adapter.
        this.adapter = new RecentContactAdapter(this);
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
        // Each return to the screen starts a new load with its own empty list.
        loadRecentContacts();
    }
}
