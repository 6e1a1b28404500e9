/*
 * Screen that filters a list of tag members by remark as the user types and lets them remove
 * members. On leaving, it hands the list back as its result. The list arrives as a parcelable
 * extra and loads lazily on first use. Typed text is debounced, then run through `search`, which
 * filters a copy of the list off the main thread. `search` shows either the results or an empty
 * layout with the keyword highlighted. The adapter is built with this activity, which implements
 * the remove callback. `onRemove` changes the same list that `finishWithResult` returns.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.result.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.tags.search.users.UsersSearcherAdapter;
import com.syvonix.finochat.finocontacts.contact.tags.search.result.model.UsersPreviewSearcherCallback;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.utility.views.ClearableEditText;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * 按备注名搜索标签成员并展示结果
 */
public final class UsersPreviewSearcherActivity
        extends BaseActivity implements UsersPreviewSearcherCallback {

    /**
     * Intent key for the incoming member list; `Companion.start` writes it.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Intent key under which the edited member list goes back to the caller.
     */
    private static final String EXTRA_RESULT = "EXTRA_RESULT";

    private final Lazy adapter = LazyKt.lazy(new Function0<UsersSearcherAdapter>() {
        @Override
        public UsersSearcherAdapter invoke() {
            return new UsersSearcherAdapter(UsersPreviewSearcherActivity.this);
        }
    });

    /**
     * Loaded from the launching intent on first access. Every later read, removal and result
     * returns this same list instance.
     */
    private final Lazy usersList = LazyKt.lazy(new Function0<ArrayList<TagUser>>() {
        @Override
        public ArrayList<TagUser> invoke() {
            return getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        }
    });

    private final Lazy colorBlue = LazyKt.lazy(new Function0<Integer>() {
        @Override
        public Integer invoke() {
            return ContextCompat.getColor(UsersPreviewSearcherActivity.this,
                    R.color.color_4285f4);
        }
    });

    /**
     * One span instance is made lazily and reused for each no-result message.
     */
    private final Lazy colorSpan = LazyKt.lazy(new Function0<ForegroundColorSpan>() {
        @Override
        public ForegroundColorSpan invoke() {
            return new ForegroundColorSpan(getColorBlue());
        }
    });

    /**
     * Assigned in `initStatusManager` during `onCreate`. It must be set before any search result
     * or blank keyword reaches `search`.
     */
    private StatusLayoutManager statusManager;

    /**
     * Returns the current list, less any removed members, under `EXTRA_RESULT`, always with
     * `RESULT_OK`.
     */
    private void finishWithResult() {
        Intent intent = new Intent().putParcelableArrayListExtra(EXTRA_RESULT, getUsersList());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void search(final CharSequence keyword) {
        // A null or blank keyword clears the results and shows the normal layout instead of the
        // empty one.
        if (keyword == null || StringsKt.isBlank(keyword)) {
            statusManager.showSuccessLayout();
            getAdapter().setResults(CollectionsKt.emptyList());
            return;
        }
        // The list is copied before streaming, so an `onRemove` during a running search does not
        // touch the collection being iterated.
        Observable<TagUser> usersObservable = Observable.fromIterable(new ArrayList<TagUser>(getUsersList()));
        // `subscribeOn` moves the iteration and remark filtering onto the io scheduler. The
        // collected list is delivered on the main thread. The subscription is disposed when the
        // activity is destroyed.
        RxlifecycleKt.bindUntilEvent(usersObservable, this, ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.io())
                .filter(new RemarkMatchPredicate<TagUser>(keyword))
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(new Consumer<List<TagUser>>() {
                    @Override
                    public void accept(List<TagUser> list) {
                        if (list.isEmpty()) {
                            // 未搜索到
                            CharSequence trimStr = keyword;
                            // Keywords longer than 10 characters are cut to their first 10 plus
                            // the ellipses string. A 12-character keyword therefore shows 10
                            // characters followed by the ellipses.
                            if (keyword.length() > 10) {
                                trimStr = keyword.subSequence(0, 10)
                                        .toString() + getString(R.string.ellipses);
                            }
                            String tips = getString(R.string.find_no_relative_results, trimStr);
                            SpannableStringBuilder styledText = new SpannableStringBuilder(tips);
                            // The highlight uses fixed offsets into the formatted tip, from index
                            // 5 to `trimStr.length() + 7`. For a 3-character keyword that is the
                            // range [5, 10). The offsets only cover the keyword if the
                            // `find_no_relative_results` text puts it at that position.
                            styledText.setSpan(getColorSpan(), 5, trimStr.length() + 7,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            View view = statusManager.getEmptyLayout()
                                    .findViewById(R.id.text);
                            ((TextView) view).setText(styledText);
                            statusManager.showEmptyLayout();
                        } else {
                            statusManager.showSuccessLayout();
                            getAdapter().setResults(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the empty layout is shown without updating its text, so it
                        // keeps whatever message it last had.
                        statusManager.showEmptyLayout();
                    }
                });
    }

    private int getColorBlue() {
        Lazy lazy = colorBlue;
        return ((Number) lazy.getValue()).intValue();
    }

    private ForegroundColorSpan getColorSpan() {
        Lazy lazy = colorSpan;
        return (ForegroundColorSpan) lazy.getValue();
    }

    private UsersSearcherAdapter getAdapter() {
        Lazy lazy = adapter;
        return (UsersSearcherAdapter) lazy.getValue();
    }

    private ArrayList<TagUser> getUsersList() {
        Lazy lazy = usersList;
        return (ArrayList<TagUser>) lazy.getValue();
    }

    private void bindSearchInput() {
        // Text changes are debounced by 400 ms on the main thread, so a search runs only after
        // typing pauses. The debounce also means no search runs until `onCreate` has finished and
        // `statusManager` is set.
        Observable<CharSequence> observable = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_search))
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .switchMap(ToObservableFunction.INSTANCE);
        RxlifecycleKt.bindUntilEvent(observable, this, ActivityEvent.DESTROY)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence mvCharSequence) {
                        search(mvCharSequence);
                    }
                });
    }

    /**
     * The second lookup of the same id is answered from the view cache.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        recyclerView.setAdapter(getAdapter());
        RecyclerView recyclerView1 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Wraps the RecyclerView so it can be swapped for the no-result layout. That layout must
     * contain the `R.id.text` view that `search` fills.
     */
    private void initStatusManager() {
        StatusLayoutManager.Builder builder =
                new StatusLayoutManager.Builder(
                        (RecyclerView) _$_findCachedViewById(R.id.recyclerView));
        builder.setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result);
        StatusLayoutManager mvStatusLayoutManager = builder.build();
        statusManager = mvStatusLayoutManager;
    }

    /**
     * Back is handled like the finish button, so the edited list is returned instead of the
     * default cancel result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any cached lookup, because `_$_findCachedViewById`
        // falls back to `findViewById`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finocontacts_activity_result_users_searcher);
        ((TextView) _$_findCachedViewById(R.id.finish))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mvView) {
                        finishWithResult();
                    }
                });
        bindSearchInput();
        initStatusManager();
        initRecyclerView();
    }

    /**
     * Removes the first element equal to `user` by `TagUser.equals`. The list itself is changed,
     * so the removal shows up in the result; a missing list is skipped.
     */
    @Override
    public void onRemove(@NotNull TagUser user) {
        ArrayList<TagUser> users = getUsersList();
        if (users != null) {
            users.remove(user);
        }
    }

    public static final class Companion {

        /**
         * Launches the screen for a result. The caller gets the edited list under `EXTRA_RESULT`
         * with the given request code.
         */
        public final void start(@NotNull BaseActivity activity,
                                @NotNull ArrayList<TagUser> users,
                                int requestCode) {
            Intent intent = new Intent(activity, UsersPreviewSearcherActivity.class);
            intent.putParcelableArrayListExtra(EXTRA_DATA, users);
            activity.startActivityForResult(intent, requestCode);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private HashMap mvCachedViews;

    @Override
    public void _$_clearFindViewByIdCache() {
        if (mvCachedViews != null) {
            mvCachedViews.clear();
        }
    }

    /**
     * Views are cached by id in a HashMap created on first use. A null lookup is stored too, but
     * since null fails the check, that id is looked up again on the next call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (mvCachedViews == null) {
            mvCachedViews = new HashMap();
        }
        View mvView = (View) mvCachedViews.get(i);
        if (mvView == null) {
            mvView = findViewById(i);
            mvCachedViews.put(i, mvView);
        }
        return mvView;
    }

    public static final Companion Companion = new Companion(null);
}
