/*
 * Searches contacts as the user types and lists matching people. Text from the search box is
 * debounced and handed to search, which cancels any earlier query, then either filters external
 * users in the local database or calls the staff search API with the contact type, contact id and
 * current user id read from the launching intent. Results fill an AddFriendAdapter; an empty
 * result shows a highlighted no-result tip through the status layout manager, and a blank key
 * clears the list. onCreate must set the content view and create the adapter before wiring search,
 * since every search path touches both.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.finocontacts.api.ContactsApi;
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider;
import com.syvonix.finochat.finocontacts.contacts.adapter.AddFriendAdapter;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.custom.LoadingView;
import com.syvonix.utility.utils.ContextKt;
import com.syvonix.utility.views.ClearableEditText;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

@SuppressLint("CheckResult")
public final class OrganizationSearchActivity extends BaseActivity {

    /**
     * Wraps the result list so it can switch to the no-result layout; built on first use, which
     * must come after setContentView because it looks up the list view, and created without
     * synchronisation, so it must not be first read from two threads at once.
     */
    private final Lazy mStatusManager = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<StatusLayoutManager>() {
        @NotNull
        @Override
        public final StatusLayoutManager invoke() {
            StatusLayoutManager.Builder statusLayoutManagerBuilder = new StatusLayoutManager.Builder((RecyclerView) OrganizationSearchActivity.this._$_findCachedViewById(R.id.list));
            statusLayoutManagerBuilder.setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result);
            return statusLayoutManagerBuilder.build();
        }
    });

    /**
     * Resolved lazily because reading a color needs the activity's resources, which are not
     * available while fields are initialised.
     */
    private final Lazy colorBlue = LazyKt.lazy(new Function0<Integer>() {

        @Override
        public final Integer invoke() {
            return ContextCompat.getColor(OrganizationSearchActivity.this, R.color.color_4285f4);
        }
    });

    /**
     * One span object reused by every no-result tip; it paints the searched text in colorBlue.
     */
    private final Lazy colorSpan = LazyKt.lazy(new Function0<ForegroundColorSpan>() {

        @NotNull
        @Override
        public final ForegroundColorSpan invoke() {
            return new ForegroundColorSpan(OrganizationSearchActivity.this.getColorBlue());
        }
    });

    /**
     * Created in setupRecyclerView; search and its result callbacks assume it is already set.
     */
    private AddFriendAdapter mAdapter;

    /**
     * The running search subscription, kept so the next search can dispose it before starting.
     */
    private Disposable disposable;

    private final StatusLayoutManager getMStatusManager() {
        return (StatusLayoutManager) mStatusManager.getValue();
    }

    private final int getColorBlue() {
        return ((Number) colorBlue.getValue()).intValue();
    }

    private final ForegroundColorSpan getColorSpan() {
        return (ForegroundColorSpan) colorSpan.getValue();
    }

    private final void search(CharSequence key) {
        final Observable source;
        Consumer onNext;
        Consumer onError;
        // Disposing first drops a query still in flight, so a slower reply for older text cannot
        // overwrite the list for newer text.
        Disposable d = this.disposable;
        if (d != null) {
            d.dispose();
        }
        if ((key != null) && (!StringsKt.isBlank(key))) {
            ((LoadingView) _$_findCachedViewById(R.id.loadingView)).setVisibility(View.VISIBLE);
            // Both extras are put by Launcher.start; the contact type is passed as is to the
            // server search and may be null.
            final String contactsType = getIntent().getStringExtra("EXTRA_CONTACT_TYPE");
            String contactId = getIntent().getStringExtra("EXTRA_CONTACT_ID");
            // This contact id selects the local database instead of the server search. In that
            // case the typed key filters the local query and is not sent anywhere.
            if ("com.syvonix.ExternalContacts.REQ".equals(contactId)) {
                // External contacts come from the local database
                Observable source1 = Observable.fromCallable(new ExternalUsersQuery(key.toString()));
                // doFinally hides the spinner whether the query completes, fails or is disposed by
                // a newer search.
                source = ReactiveXKt.asyncIO(com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(source1, this).map(ExternalUserToFriendMapper.instance)).doFinally(new Action() {
                    @Override
                    public final void run() {
                        ((LoadingView) OrganizationSearchActivity.this._$_findCachedViewById(R.id.loadingView)).setVisibility(View.GONE);
                    }
                });
                onNext = new Consumer<List<FriendAdding>>() {
                    @Override
                    public final void accept(List<FriendAdding> list) {
                        // An empty list means no match, so the no-result tip replaces the list
                        // rather than leaving stale rows.
                        if (!list.isEmpty()) {
                            getMStatusManager().showSuccessLayout();
                            mAdapter.setFriends(list);
                        } else {
                            showNoResult(key);
                        }
                    }
                };
                onError = ErrorLogger.instance;
            } else {
                final Function1<Boolean, Unit> updateLoadingState = new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean loading) {
                        ((LoadingView) OrganizationSearchActivity.this._$_findCachedViewById(R.id.loadingView)).setVisibility(loading ? View.VISIBLE : View.GONE);
                        return Unit.INSTANCE;
                    }
                };
                // A null contact id is sent as "-1"; the onLoading callback shows and hides the
                // spinner for this request.
                source = ReactiveXKt.onLoading(com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(ReactiveXKt.asyncIO(ContactsApiProvider.getApi().searchStaff(key.toString(), contactsType, contactId != null ? contactId : "-1", ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId())), this), updateLoadingState);
                onNext = new Consumer<List<FriendAdding>>() {
                    @Override
                    public final void accept(List<FriendAdding> list) {
                        if (!list.isEmpty()) {
                            getMStatusManager().showSuccessLayout();
                            mAdapter.setFriends(list);
                        } else {
                            showNoResult(key);
                        }
                    }
                };
                onError = ErrorLoggerOnLoading.instance;
            }
            // Stored so the next call to search can cancel this one.
            this.disposable = source.subscribe(onNext, onError);
        } else {
            // Null or whitespace-only key, for example "  ": no query runs, and the list is shown
            // empty instead of the no-result tip.
            getMStatusManager().showSuccessLayout();
            mAdapter.clearFriends();
        }
    }

    /**
     * Keys over 10 characters are cut to their first 10 plus the ellipsis string, so a
     * 14-character key shows 10 characters and the ellipsis inside the tip.
     */
    private final void showNoResult(CharSequence s) {
        CharSequence trimStr = s;
        if (s.length() > 10) {
            trimStr = s.subSequence(0, 10).toString() + getString(R.string.ellipses);
        }
        String tip = getString(R.string.find_no_relative_results, trimStr);
        // The span covers positions 5 up to trimStr.length() + 7 of the tip; for the key "abc"
        // that is positions 5 to 10.
        SpannableStringBuilder spanString = new SpannableStringBuilder(tip);
        // Highlight the searched text inside the tip
        spanString.setSpan(getColorSpan(), 5, trimStr.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) getMStatusManager().getEmptyLayout().findViewById(R.id.text)).setText(spanString);
        // Switches the list area to the empty layout whose text view was just filled.
        getMStatusManager().showEmptyLayout();
    }

    /**
     * Wires three triggers around search: delayed focus with the soft keyboard, the keyboard's
     * search action, and debounced text changes.
     */
    private final void setupSearch() {
        ((ClearableEditText) _$_findCachedViewById(R.id.et_search)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                ((ClearableEditText) OrganizationSearchActivity.this._$_findCachedViewById(R.id.et_search)).requestFocus();
                ContextKt.showSoftInput(OrganizationSearchActivity.this, (ClearableEditText) OrganizationSearchActivity.this._$_findCachedViewById(R.id.et_search));
            }
        }, 200L);
        ((ClearableEditText) _$_findCachedViewById(R.id.et_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false lets other editor actions
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(((ClearableEditText) OrganizationSearchActivity.this._$_findCachedViewById(R.id.et_search)).getText());
                    return true;
                }
                return false;
            }
        });
        // Waits for 400 ms without typing before searching, so typing "ab" quickly yields one
        // search for "ab"; the switchMap through TextToObservableMapper passes each text
        // unchanged. RxBinding emits the current text on subscribe, so an empty box runs search
        // once at start and clears the list.
        Observable flatMap = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_search)).debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).switchMap(TextToObservableMapper.instance);
        // Bound until DESTROY so the text listener stops with the activity.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(flatMap, this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY).subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(CharSequence charSequence) {
                search(charSequence);
            }
        });
    }

    private final void setupFinishButton() {
        ((TextView) _$_findCachedViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Must run before setupSearch, because search and its callbacks write to mAdapter.
     */
    private final void setupRecyclerView() {
        mAdapter = new AddFriendAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) _$_findCachedViewById(R.id.list)).setLayoutManager(manager);
        ((RecyclerView) _$_findCachedViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finocontancts_activity_organization_search);
        // Order matters: the adapter must exist before setupSearch can trigger a search.
        setupRecyclerView();
        setupFinishButton();
        setupSearch();
    }

    /**
     * Opens this screen with the two extras that search reads; start does nothing when the
     * activity is null.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Public constructor that ignores its marker argument; Companion is built through it.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(@Nullable Activity activity, @NotNull String contactsType, @Nullable String contactId) {
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, OrganizationSearchActivity.class).putExtra("EXTRA_CONTACT_ID", contactId).putExtra("EXTRA_CONTACT_TYPE", contactsType);
            activity.startActivity(intent);
        }
    }

    /**
     * Property references for the three lazy fields, each holding the field name and its getter
     * signature.
     */
    static final KProperty[] propertyDelegates;

    static {
        PropertyReference1Impl statusManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OrganizationSearchActivity.class), "mStatusManager", "getMStatusManager()Lme/bakumon/statuslayoutmanager/library/StatusLayoutManager;");
        Reflection.property1(statusManagerProperty);
        PropertyReference1Impl colorBlueProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OrganizationSearchActivity.class), "colorBlue", "getColorBlue()I");
        Reflection.property1(colorBlueProperty);
        PropertyReference1Impl colorSpanProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OrganizationSearchActivity.class), "colorSpan", "getColorSpan()Landroid/text/style/ForegroundColorSpan;");
        Reflection.property1(colorSpanProperty);
        propertyDelegates = new KProperty[]{statusManagerProperty, colorBlueProperty, colorSpanProperty};
    }

    /**
     * Shared Launcher through which callers open this screen.
     */
    public static final Launcher Companion = new Launcher(null);

    /**
     * View cache keyed by view id, created on first lookup.
     */
    private HashMap cachedViews;

    /**
     * Empties the cache so later lookups go back to findViewById.
     */
    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for an id or finds and stores it; a view that is not found is stored
     * as null, which reads as absent, so it is searched for again on each call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }
        View view = (View) cachedViews.get(i);
        if (view == null) {
            view = findViewById(i);
            cachedViews.put(i, view);
        }
        return view;
    }
}
