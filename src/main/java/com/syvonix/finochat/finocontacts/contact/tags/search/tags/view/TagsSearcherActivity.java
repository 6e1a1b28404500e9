/*
 * Lets the user search all tags of the current user and hands a selection list back to the caller.
 * Launcher.start passes the current selection in, and onCreate wires the search box, status layout
 * and list before fetching system and custom tags into networkList, sorted. Each debounced text
 * change runs filterTags, which filters a copy of networkList off the main thread and then shows
 * either the matches or a no-result message. The finish button and the back key both return the
 * selection with RESULT_OK, and a result for request code 2321 replaces a renamed tag in the
 * selection and reloads the tags.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.api.ContactsApi;
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider;
import com.syvonix.finochat.finocontacts.tags.ordinary.compare.TagResultComparator;
import com.syvonix.finochat.finocontacts.tags.search.tags.TagsSearcherAdapter;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

public final class TagsSearcherActivity extends BaseActivity {

    /**
     * The shown code creates only this instance, since Launcher's constructor is private.
     */
    public static final Launcher Companion = new Launcher();

    /**
     * Assigned in initStatusManager, and getStatusManager throws while it is still null.
     */
    private me.bakumon.statuslayoutmanager.library.StatusLayoutManager statusManager;

    /**
     * Created on first use by _$_findCachedViewById and maps each view id to its looked-up view.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Built on first use with request code 2321, the same code onActivityResult checks for, and
     * with the selection list from the intent.
     */
    private final Lazy<TagsSearcherAdapter> adapter =
            LazyKt.lazy(() -> new TagsSearcherAdapter(this, 2321, getSelectedList()));

    /**
     * Read once from the EXTRA_DATA extra that Launcher.start sets, so every later call returns
     * this same list, which onActivityResult edits and returnResult sends back.
     */
    private final Lazy<ArrayList<TagResult>> selectedList =
            LazyKt.lazy(() -> getIntent().getParcelableArrayListExtra("EXTRA_DATA"));

    /**
     * Holds system tags followed by custom tags, sorted. It is written only in main-thread
     * callbacks, and filterTags iterates over a copy of it.
     */
    private final ArrayList<TagResult> networkList = new ArrayList<>();

    private final Lazy<Integer> colorBlue =
            LazyKt.lazy(() -> ContextCompat.getColor(this, R.color.color_4285f4));

    /**
     * A single span instance colours the query inside the no-result message.
     */
    private final Lazy<ForegroundColorSpan> colorSpan =
            LazyKt.lazy(() -> new ForegroundColorSpan(getColorBlue()));
    
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The caller's onActivityResult receives the outcome under its own requestCode, with the
         * selection stored under EXTRA_TAGS_RESULT_DATA.
         */
        public final void start(@NotNull final BaseActivity activity, @NotNull final ArrayList<TagResult> users, final int requestCode) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(users, "users");
            Intent intent = new Intent(activity, TagsSearcherActivity.class);
            intent.putParcelableArrayListExtra("EXTRA_DATA", users);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Both the finish button and onBackPressed call this, so leaving with the back key also
     * reports RESULT_OK with the current selection.
     */
    private final void returnResult() {
        final Intent intent = new Intent().putParcelableArrayListExtra("EXTRA_TAGS_RESULT_DATA", getSelectedList());
        Intrinsics.checkExpressionValueIsNotNull(intent, "Intent().putParcelableAr\u2026RA_RESULT, mSelectedList)");
        super.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Throws if it is called before initStatusManager has run.
     */
    private final StatusLayoutManager getStatusManager() {
        StatusLayoutManager mStatusManager = this.statusManager;
        if (mStatusManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStatusManager");
            throw null;
        }
        return mStatusManager;
    }

    // Shows the tags whose name contains the query; a blank query empties the list.
    private final void filterTags(final CharSequence query) {
        // A null, empty or whitespace-only query skips filtering and instead shows an empty list.
        if (query != null && !kotlin.text.StringsKt.isBlank(query)) {
            // The copy keeps the computation-thread iteration apart from networkList, which the
            // main thread clears and refills on a reload.
            final Observable<TagResult> tags = Observable.fromIterable(new ArrayList<TagResult>(this.networkList));
            Intrinsics.checkExpressionValueIsNotNull(tags, "Observable.fromIterable(mNetworkList)");
            // Filtering runs on a computation thread, and toList gathers every match into one list
            // that is delivered on the main thread. The subscription ends when the activity is
            // destroyed.
            com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(tags, this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY).subscribeOn(Schedulers.computation()).filter(new TagFilter<TagResult>(query)).observeOn(AndroidSchedulers.mainThread()).toList().subscribe(new Consumer<List<TagResult>>() {
                @Override
                public final void accept(final List<TagResult> dataList) {
                    CharSequence trimStr = query;
                    if (dataList.isEmpty()) {
                        // A query longer than ten characters is cut for display: "abcdefghijkl"
                        // becomes "abcdefghij" followed by the ellipsis string.
                        if (query.length() > 10) {
                            trimStr = query.subSequence(0, 10).toString() + getString(R.string.ellipses);
                        }
                        String noResult = getString(R.string.find_no_relative_results, trimStr);
                        SpannableStringBuilder sp = new SpannableStringBuilder(noResult);
                        // The coloured range starts at index 5 and ends at the shown query's
                        // length plus 7. For the query "tea" it covers indices 5 to 10, and for a
                        // cut query the length includes the ellipsis.
                        sp.setSpan(getColorSpan(), 5, trimStr.length() + 7, 33);
                        TextView textView = (TextView) getStatusManager().getEmptyLayout().findViewById(R.id.text);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "mStatusManager.emptyLayo\u2026ById<TextView>(R.id.text)");
                        textView.setText(sp);
                        getStatusManager().showEmptyLayout();
                        return;
                    }
                    getStatusManager().showSuccessLayout();
                    getAdapter().setItems(dataList);
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(final Throwable it) {
                    // An error shows the empty layout without changing its text.
                    getStatusManager().showEmptyLayout();
                }
            });
            return;
        }
        // In the blank-query branch a missing status manager throws in the same way
        // getStatusManager does.
        StatusLayoutManager mStatusManager = this.statusManager;
        if (mStatusManager != null) {
            mStatusManager.showSuccessLayout();
            getAdapter().setItems(CollectionsKt.emptyList());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mStatusManager");
            throw null;
        }
    }

    private final int getColorBlue() {
        final Lazy mcolorBlue2 = this.colorBlue;
        return ((Number) mcolorBlue2.getValue()).intValue();
    }

    private final ForegroundColorSpan getColorSpan() {
        final Lazy mcolorSpan2 = this.colorSpan;
        return (ForegroundColorSpan)mcolorSpan2.getValue();
    }

    private final TagsSearcherAdapter getAdapter() {
        final Lazy mAdapter2 = this.adapter;
        return (TagsSearcherAdapter)mAdapter2.getValue();
    }

    private final ArrayList<TagResult> getSelectedList() {
        Lazy mslectedList2 = this.selectedList;
        return (ArrayList<TagResult>)mslectedList2.getValue();
    }

    /**
     * Appends the fetched tags to networkList without refreshing the shown list. A query that
     * arrives before the response is therefore filtered against whatever networkList holds at that
     * moment.
     */
    private final void loadAllTags() {
        final ContactsApi api = ContactsApiProvider.getApi();
        final MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // Without a current session this throws a NullPointerException before any request is made.
        if (currentSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(api.getAllTags(currentSession.getMyUserId()), this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AllTags>() {
            @Override
            public final void accept(final AllTags tags) {
                List list;
                list = tags.getSys();
                if (list != null) {
                    networkList.addAll(list);
                }
                list = tags.getCust();
                if (list != null) {
                    networkList.addAll(list);
                }
                // Sorting runs after both groups are added, so TagResultComparator alone decides
                // the final order.
                Collections.sort(networkList, new TagResultComparator());
            }
        }, ErrorLogger.instance);
    }

    private final void initSearchInput() {
        final Observable switchMap;
        // Only text that stays unchanged for 400 ms is passed on. Typing "ab" and then "abc"
        // within that window yields only "abc".
        switchMap = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_search)).debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).switchMap(TextToObservable.instance);
        Intrinsics.checkExpressionValueIsNotNull(switchMap, "RxTextView.textChanges(e\u2026p { Observable.just(it) }");
        // The subscription lasts until the activity is destroyed, and each emitted text reruns
        // filterTags.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(switchMap, this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY).subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(final CharSequence t) {
                filterTags(t);
            }
        });
    }

    private final void initRecyclerView() {
        final RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter(getAdapter());

        final RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "recyclerView");
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
    }

    private final void initStatusManager() {
        // The status layouts replace the recyclerView area, and the empty layout's R.id.text view
        // is where filterTags writes its no-result message.
        final StatusLayoutManager.Builder builder = new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        builder.setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result);
        final me.bakumon.statuslayoutmanager.library.StatusLayoutManager statusManager = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(statusManager, "StatusLayoutManager.Buil\u2026\n                .build()");
        this.statusManager = statusManager;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the cached view lookups that follow.
        super.setContentView(R.layout.finocontacts_activity_result_tags_searcher);

        ((TextView) _$_findCachedViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                returnResult();
            }
        });
        // The search input is wired before the status manager exists. This works because the
        // debounce delivers even the initial text later on the main thread, after onCreate has
        // finished.
        initSearchInput();
        initStatusManager();
        initRecyclerView();
        loadAllTags();
    }

    // Replaces a renamed tag in the selection, then reloads all tags and filters them again.
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only OK results for request code 2321 that carry data are handled.
        if (requestCode == 2321 && data != null) {
            final String oldFlag = data.getStringExtra("OLD_TAG_NAME");
            final String newFlag = data.getStringExtra("NEW_TAG_NAME");
            final ArrayList newUserList = data.getParcelableArrayListExtra("NEW_USER_LIST");
            // This probe TagResult carries only the old name and serves to find and remove the
            // selected entry through TagResult's equals.
            TagResult oldTag = new TagResult(oldFlag, null, 1);
            if (getSelectedList().contains(oldTag)) {
                getSelectedList().remove(oldTag);
                TagResult newTag = new TagResult(newFlag, newUserList, 1);
                // The replacement is appended at the end of the selection, so it does not take the
                // removed tag's position.
                getSelectedList().add(newTag);
            }
            final ContactsApi api = ContactsApiProvider.getApi();
            final MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            if (currentSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(api.getAllTags(currentSession.getMyUserId()), this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AllTags>() {
                @Override
                public final void accept(final AllTags tags) {
                    // Clearing first matters because, unlike loadAllTags, this reload would
                    // otherwise add every tag a second time.
                    networkList.clear();
                    List<TagResult> sys = tags.getSys();
                    if (sys != null) {
                        networkList.addAll(sys);
                    }
                    List<TagResult> cust = tags.getCust();
                    if (cust != null) {
                        networkList.addAll(cust);
                    }
                    Collections.sort(networkList, new TagResultComparator());
                    ClearableEditText etSearch = (ClearableEditText) _$_findCachedViewById(R.id.et_search);
                    // Re-filtering with the current search text makes the shown list reflect the
                    // reloaded tags at once.
                    filterTags(etSearch.getText());
                }
            }, ResultErrorLogger.instance);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int paramInt) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        View localView = (View) this.viewCache.get(paramInt);
        // A null lookup result is stored, but it is looked up again on the next call because the
        // null check cannot tell it apart from a missing entry.
        if (localView == null) {
            localView = findViewById(paramInt);
            this.viewCache.put(paramInt, localView);
        }
        return localView;
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }
}
