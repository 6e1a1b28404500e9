/*
 * Lets the user search contacts and conversations and build a multi-room selection for forwarding.
 * It starts from room ids passed in the intent, as Launcher.start builds it, and resolves them to
 * RoomSummary objects through the session store. These are kept in selectedSummaries, which the
 * avatar strip, the result list callbacks and both buttons read. Typed text is debounced and
 * passed to loadSearchResults, which concatenates contact and conversation searches, gathers them
 * with ResultCollector and shows either the list or a no-result tip. The finish button returns the
 * selected room ids as the activity result, while the confirm button writes them into the
 * forwarding model and opens ForwardConfirmFragment.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contact.customed.SelectorContainerView;
import com.syvonix.finochat.finocontacts.adapter.RoomAvatarAdapter;
import com.syvonix.finochat.finocontacts.adapter.SearchResultAdapter;
import com.syvonix.finochat.finocontacts.adapter.SelectionListener;
import com.syvonix.finochat.finocontacts.forward.ContactSearch;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.custom.LoadingView;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.ClearableEditText;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

@SuppressLint("CheckResult")
public final class ForwardMultipleSearchActivity extends BaseActivity
        implements SelectionListener, SearchResultAdapter.OnFilterChangeListener, SearchResultAdapter.OnItemActionListener {

    /**
     * Entry point for callers; its constructor is private, so this is the only Launcher instance.
     */
    public static final Launcher Companion = new Launcher();

    /**
     * Current selection in insertion order. This list is passed to both adapters when they are
     * built, and the buttons turn it into room ids.
     */
    private final ArrayList<RoomSummary> selectedSummaries = new ArrayList<>();
    /**
     * Size of the favourite and common summaries for the current session, computed once in
     * onCreate and passed with every confirm-button update.
     */
    private int favouriteCount;
    /**
     * View lookup cache used by _$_findCachedViewById, created on first lookup.
     */
    private HashMap viewCache;
    /**
     * Subscription of the search in flight; loadSearchResults disposes it before starting another,
     * so results from an older query cannot arrive after a newer one starts.
     */
    private Disposable searchDisposable;
    /**
     * Built on first use, so the adapter is created only when onCreate first adds or wires the
     * avatar strip.
     */
    private final Lazy selectedAdapter$delegate = LazyKt.lazy(new Function0<RoomAvatarAdapter>() {
        @Override
        @NotNull
        public final RoomAvatarAdapter invoke() {
            return new RoomAvatarAdapter(ForwardMultipleSearchActivity.this, selectedSummaries);
        }
    });
    /**
     * The activity serves as all three listener arguments: selection, filter changes and item
     * actions.
     */
    private final Lazy roomsListAdapter$delegate = LazyKt.lazy(new Function0<SearchResultAdapter>() {
        @Override
        @NotNull
        public final SearchResultAdapter invoke() {

            return new SearchResultAdapter(ForwardMultipleSearchActivity.this, ForwardMultipleSearchActivity.this,
                    ForwardMultipleSearchActivity.this, selectedSummaries);
        }
    });
    /**
     * Reading this first forces creation of the status manager, because the tip text view lives
     * inside its empty layout.
     */
    private final Lazy emptyTipsView$delegate = LazyKt.lazy(new Function0<TextView>() {
        @Override
        public final TextView invoke() {
            StatusLayoutManager statusManager = ForwardMultipleSearchActivity.this.getStatusManager();
            return (TextView) statusManager.getEmptyLayout().findViewById(com.syvonix.finochat.finocontacts.R.id.text);
        }
    });
    /**
     * Wraps the roomsList RecyclerView, so showEmptyLayout swaps the list for the no-result layout
     * and showSuccessLayout brings the list back.
     */
    private final Lazy statusManager$delegate = LazyKt.lazy(new Function0<StatusLayoutManager>() {
        @Override
        @NotNull
        public final StatusLayoutManager invoke() {
            final StatusLayoutManager.Builder builder = new StatusLayoutManager.Builder((RecyclerView) ForwardMultipleSearchActivity.this
                    ._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.roomsList));
            builder.setEmptyLayout(com.syvonix.finochat.finocontacts.R.layout.finocontacts_layout_users_preview_searcher_no_result);
            return builder.build();
        }
    });
    private final IMXStore store;
    /**
     * The theme colour is resolved once and the same span object is reused for every no-result
     * tip.
     */
    private final Lazy colorSpan$delegate = LazyKt.lazy(new Function0<ForegroundColorSpan>() {
        @Override
        @NotNull
        public final ForegroundColorSpan invoke() {
            return new ForegroundColorSpan(ResourceKt.attrColor(ForwardMultipleSearchActivity.this,
                    com.syvonix.finochat.finocontacts.R.attr.TP_color_normal));
        }
    });

    /**
     * The store is captured at construction, so an active session is a precondition; without one
     * the activity throws NullPointerException before onCreate runs.
     */
    public ForwardMultipleSearchActivity() {
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            throw new NullPointerException();
        }
        this.store = currentSession.getDataHandler().getStore();
    }

    private final RoomAvatarAdapter getSelectedAdapter() {
        return (RoomAvatarAdapter) this.selectedAdapter$delegate.getValue();
    }

    private final SearchResultAdapter getRoomsListAdapter() {
        return (SearchResultAdapter) this.roomsListAdapter$delegate.getValue();
    }

    private final TextView getEmptyTipsView() {
        return (TextView) this.emptyTipsView$delegate.getValue();
    }

    private final StatusLayoutManager getStatusManager() {
        return (StatusLayoutManager) this.statusManager$delegate.getValue();
    }

    private final ForegroundColorSpan getColorSpan() {
        return (ForegroundColorSpan) this.colorSpan$delegate.getValue();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.syvonix.finochat.finocontacts.R.layout.finocontacts_activity_forward_multiple_search);
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            throw new NullPointerException();
        }

        // Fixed for the lifetime of the screen; it is not recomputed when the selection changes.
        this.favouriteCount = RoomSummaryUtils.loadRoomSummaries(currentSession).getFavouriteAndCommonSummaries().size();
        // Clicking an avatar in the strip tells the result list that this room changed, so the
        // list can refresh that room's row.
        this.getSelectedAdapter().setOnItemClickListener(new RoomAvatarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull RoomSummary roomSummary, int position) {
                getRoomsListAdapter().onRoomUpdated(roomSummary);
            }
        });
        // This list must be present; a missing extra is null and the loop below would throw.
        // Launcher.start always puts one, which may be empty.
        ArrayList<String> sourceSelected = this.getIntent().getStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED");
        ArrayList<RoomSummary> sourceSummaries = new ArrayList<>();
        // Ids with no summary in the store are skipped. For example, three ids where one is
        // unknown give two preselected rooms.
        for (String roomId : sourceSelected) {
            RoomSummary summary = this.store.getSummary(roomId);
            if (summary != null) {
                sourceSummaries.add(summary);
            }
        }

        // Each restored room is added to the strip, which is then scrolled to its end. The confirm
        // button is updated once after the loop.
        for (RoomSummary roomSummary : sourceSummaries) {
            this.getSelectedAdapter().addSummary(roomSummary);
            ((SelectorContainerView) this
                    ._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                    .scrollToLast(this.selectedSummaries);
        }

        ((SelectorContainerView) this
                ._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .updateConfirmButtonWithList(this.selectedSummaries, this.favouriteCount);
        // The buttons and list are wired before the search input is observed, which is done last.
        this.setupFinishButton();
        this.setupRoomsList();
        this.setupCandidateContainer();
        this.observeSearchInput();
    }

    /**
     * Attaches the avatar strip adapter and the confirm button. The button turns the current
     * selection into room ids, stores them in the intent's forwarding model and opens the
     * confirmation dialog with that model.
     */
    private final void setupCandidateContainer() {
        ((SelectorContainerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .setAdapter(this.getSelectedAdapter());
        ((SelectorContainerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .setButtonListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ArrayList<String> userNames = new ArrayList<>();
                        // The capacity hint equals the selection size, because selectedSummaries
                        // is a collection.
                        Collection<String> roomIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedSummaries, 10));
                        for (RoomSummary summary : selectedSummaries) {
                            roomIds.add(summary.getRoomId());
                        }

                        // Copies the ids in selection order into the list handed to the model.
                        CollectionsKt.toCollection(roomIds, userNames);
                        Intent data = ForwardMultipleSearchActivity.this.getIntent();
                        // Launcher.start always sets this extra; an intent without it leaves
                        // baseModel null and setRooms would throw.
                        BaseForwardModel baseModel = data.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
                        baseModel.setRooms(userNames);
                        ForwardConfirmFragment.Launcher launcher = ForwardConfirmFragment.Launcher;
                        FragmentManager supportFragmentManager = ForwardMultipleSearchActivity.this.getSupportFragmentManager();
                        launcher.show(1, supportFragmentManager, baseModel, null);
                    }
                });
    }

    /**
     * The finish button returns the room ids of the current selection, in selection order, under
     * the result key and closes the screen with RESULT_OK.
     */
    private final void setupFinishButton() {
        ((TextView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.finish))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ArrayList<String> roomsResult = new ArrayList<>();
                        Collection<String> roomIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedSummaries, 10));
                        for (RoomSummary summary : selectedSummaries) {
                            roomIds.add(summary.getRoomId());
                        }

                        CollectionsKt.toCollection(roomIds, roomsResult);
                        // Despite the key's name, the list holds room ids taken from the selected
                        // summaries.
                        Intent result = (new Intent()).putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", roomsResult);
                        ForwardMultipleSearchActivity.this.setResult(Activity.RESULT_OK, result);
                        ForwardMultipleSearchActivity.this.finish();
                    }
                });
    }

    /**
     * Search text is debounced for 400 ms on the main thread, so rapid typing triggers one search
     * for the last text. The stream is disposed on DESTROY.
     */
    private final void observeSearchInput() {
        Observable textChanges = RxTextView.textChanges((ClearableEditText) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.et_search))
                .debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).switchMap(TextToObservable.instance);
        // Typed searches pass false as the second argument; searches from onFilterChanged pass
        // true.
        RxlifecycleKt.bindUntilEvent(textChanges, this, ActivityEvent.DESTROY).subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(CharSequence sequence) {
                loadSearchResults(sequence.toString(), false);
            }
        });
    }

    /**
     * Registers the activity for filter changes and attaches a vertical linear layout manager and
     * the result adapter to the list.
     */
    private final void setupRoomsList() {
        this.getRoomsListAdapter().setFilterListener(this);
        RecyclerView roomsList = (RecyclerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.roomsList);
        roomsList.setLayoutManager(new LinearLayoutManager(this));
        roomsList = (RecyclerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.roomsList);
        roomsList.setAdapter(this.getRoomsListAdapter());
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Runs one search for the query, or clears the list when the query is null or blank. A blank
     * query such as "   " hides the loader, shows the list layout and empties the results instead
     * of searching.
     */
    private final void loadSearchResults(final String query, boolean dismissQrCounter) {
        if (this.searchDisposable != null) {
            this.searchDisposable.dispose();
        }
        if (!(query == null || StringsKt.isBlank(query))) {
            LoadingView loadingView = (LoadingView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.loadingView);
            loadingView.setVisibility(View.VISIBLE);
            // Contact results are requested first. Concatenation subscribes to the conversation
            // search only after the contact search completes, so contact batches come before
            // conversation batches in results.
            Observable contactObservable = ContactSearch.Searcher.searchContacts(query, dismissQrCounter, true);
            Observable chatObservable = ContactSearch.Searcher.searchConversations(query, true);
            final ArrayList results = new ArrayList();
            // After logging, an error is replaced by an empty stream, so the stream still
            // completes normally and the completion action runs.
            Observable combined = Observable.concat(contactObservable, chatObservable)
                    .doOnError(ErrorLogger.instance).onErrorResumeNext(Observable.empty());
            // Each call collects into its own list. The completion action runs only after both
            // sources complete; it hides the loader and shows either the results or the no-result
            // tip. An error is logged and ends the search, after which the completion action runs.
            this.searchDisposable = RxlifecycleKt.bindToLifecycle(combined, this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultCollector(results),
                            ErrorLogger.instance, new Action() {
                                @Override
                                public final void run() {
                                    LoadingView loadingView = (LoadingView) ForwardMultipleSearchActivity.this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.loadingView);
                                    loadingView.setVisibility(View.GONE);
                                    // An empty result list replaces the list with a tip that names
                                    // the query. Otherwise the list layout is restored before the
                                    // new results are set.
                                    if (results.isEmpty()) {
                                        ForwardMultipleSearchActivity.this.showNoResultTips(query);
                                    } else {
                                        ForwardMultipleSearchActivity.this.getStatusManager().showSuccessLayout();
                                        ForwardMultipleSearchActivity.this.getRoomsListAdapter().updateResults(results);
                                    }

                                }
                            });
        } else {
            ((LoadingView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.loadingView)).setVisibility(View.GONE);
            // The list layout is restored in case a previous search left the no-result tip
            // showing.
            StatusLayoutManager statusManager = this.getStatusManager();
            statusManager.showSuccessLayout();
            this.getRoomsListAdapter().updateResults(CollectionsKt.emptyList());
        }
    }

    /**
     * Builds the no-result message with the query coloured, and switches the status manager to its
     * empty layout.
     */
    private final void showNoResultTips(CharSequence nameStr) {
        CharSequence trimStr;
        // Queries longer than 10 characters are cut to 10 and suffixed with the ellipsis string.
        // For example, "abcdefghijkl" becomes "abcdefghij" followed by the ellipsis.
        if (nameStr.length() > 10) {
            trimStr = nameStr.subSequence(0, 10).toString() + this.getString(com.syvonix.finochat.finocontacts.R.string.ellipses);
        } else {
            trimStr = nameStr;
        }

        String noResultStr = this.getString(com.syvonix.finochat.finocontacts.R.string.find_no_relative_results, trimStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(noResultStr);
        // The span starts at offset 5 and ends at the shown text length plus 7. For a 3-character
        // query it covers offsets 5 to 10.
        builder.setSpan(this.getColorSpan(), 5, trimStr.length() + 7, 33);
        TextView emptyTipsView = this.getEmptyTipsView();
        emptyTipsView.setText(builder);
        this.getStatusManager().showEmptyLayout();
    }

    @Override
    public void onItemClick(@NotNull String userId) {
        Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder()
                .where(FriendDao.Properties.ToFcid.eq(userId)).unique();
        if (friend != null) {
            RoomSummary summary = this.store.getSummary(friend.roomId);
            if (summary != null) {
                if (!this.selectedSummaries.contains(summary)) {
                    this.selectedSummaries.add(summary);
                } else {
                    this.selectedSummaries.remove(summary);
                }
            }

        }
    }

    @Override
    public void onMoreClick(@NotNull String roomId) {
        RoomSummary summary = this.store.getSummary(roomId);
        if (summary != null) {
            if (!this.selectedSummaries.contains(summary)) {
                this.selectedSummaries.add(summary);
            } else {
                this.selectedSummaries.remove(summary);
            }
        }

    }

    @Override
    public void onRoomSelected(@NotNull RoomSummary summary) {
        this.getSelectedAdapter().addSummary(summary);
        ((SelectorContainerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .scrollToLast(this.selectedSummaries);
        ((SelectorContainerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .updateConfirmButtonWithList(this.selectedSummaries, this.favouriteCount);
    }

    @Override
    public void onRoomDeselected(@NotNull RoomSummary summary) {
        this.getSelectedAdapter().removeSummary(summary);
        ((SelectorContainerView) this._$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.candidateContainer))
                .updateConfirmButtonWithList(this.selectedSummaries, this.favouriteCount);
    }

    @Override
    public void onFilterChanged(@NotNull String filterType, @NotNull String matchedString) {
        this.loadSearchResults(matchedString, true);
    }

    public static final class Launcher {
        /**
         * Opens the search screen for a result with the given request code, passing the forwarding
         * payload and the room ids of any preselected rooms.
         */
        public final void start(@Nullable Activity fragment, int sourceRequestCode, @NotNull BaseForwardModel payload,
                                @Nullable ArrayList<RoomSummary> selectedSummaries) {
            // With no activity to start from, the call does nothing.
            if (fragment == null) {
                return;
            }

            ArrayList<String> roomIds = new ArrayList<>();
            // A null selection sends an empty id list. Summaries whose room id is null are
            // dropped, so two summaries where one has no id send one id.
            if (selectedSummaries != null) {
                Collection<String> nonNullRoomIds = new ArrayList<>();
                for (RoomSummary summary : selectedSummaries) {
                    String roomId = summary.getRoomId();
                    if (roomId != null) {
                        nonNullRoomIds.add(roomId);
                    }
                }

                CollectionsKt.toCollection(nonNullRoomIds, roomIds);
            }

            // The two extra keys here must match the ones onCreate and the confirm button read.
            fragment.startActivityForResult(new Intent(fragment, ForwardMultipleSearchActivity.class)
                    .putStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED", roomIds)
                    .putExtra("FORWARD_KEY_BASE_MODEL", payload), sourceRequestCode);
        }

        private Launcher() {
        }
    }
}
