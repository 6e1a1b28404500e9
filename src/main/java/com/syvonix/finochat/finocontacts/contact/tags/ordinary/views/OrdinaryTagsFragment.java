/*
 * Shows one list of tags in a RecyclerView: system, custom or all, chosen by the TYPE argument
 * that Companion.newArguments builds. onViewCreated creates the adapter, and onActivityCreated
 * then fetches all tags for the current user off the main thread. dispatchTags hands the matching
 * slice to the adapter on the main thread. RxBus events tie the lists together: a
 * RefreshTagsManagerViews event refetches, and an OrdinaryTagsAdaptersChanged event redraws either
 * the TYPE_ALL list or the others. The tagsAdapter field is shared by all these paths and stays
 * null until onViewCreated runs.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.api.ContactsApiProvider;
import com.syvonix.finochat.finocontacts.tags.ordinary.adapter.OrdinaryTagInfoAdapter;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 不同类型标签列表Fragment控制类
 **/
public final class OrdinaryTagsFragment extends BaseFragment {

    static final KProperty[] kProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OrdinaryTagsFragment.class),
                    "type", "getType()Ljava/lang/String;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OrdinaryTagsFragment.class),
                    "isStrangerSelectable", "isStrangerSelectable()Z"))
    };

    public static final Companion Companion = new Companion(null);

    /**
     * Created in onViewCreated; the methods that use it check for null first, because data or
     * lifecycle calls may arrive before it exists.
     */
    private OrdinaryTagInfoAdapter tagsAdapter;

    private HashMap _$_findViewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the arguments that the two lazy delegates read back; the keys must stay in step
         * with them, or the fragment falls back to their defaults.
         */
        @NotNull
        public final Bundle newArguments(@NotNull String value, boolean isStrangerSelectable) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            Bundle args = new Bundle();
            args.putString("TYPE", value);
            args.putBoolean("EXTRA_STRANGLE_SELECTABLE", isStrangerSelectable);
            return args;
        }
    }

    /**
     * Read once, on first use. With no arguments at all it yields null, which onViewCreated
     * rejects; with arguments but no TYPE key it defaults to "TYPE_SYSTEM".
     */
    private final Lazy typeDelegate = LazyKt.lazy(new Function0<String>() {
        @Nullable
        public final String invoke() {
            Bundle arguments = getArguments();
            return arguments != null ? arguments.getString("TYPE", "TYPE_SYSTEM") : null;
        }
    });

    private final String getType() {
        Lazy delegate = typeDelegate;
        KProperty property = kProperties[0];
        return (String) delegate.getValue();
    }

    /**
     * Defaults to true both when there are no arguments and when the key is absent, so TYPE_ALL
     * includes system tags unless a caller passes false.
     */
    private final Lazy strangerSelectableDelegate = LazyKt.lazy(new Function0() {
        public Object invoke() {
            return Boolean.valueOf(this.invokeAsBoolean());
        }

        public final boolean invokeAsBoolean() {
            Bundle arguments = getArguments();
            return arguments != null ? arguments.getBoolean("EXTRA_STRANGLE_SELECTABLE", true) : true;
        }
    });

    private final boolean isStrangerSelectable() {
        Lazy delegate = strangerSelectableDelegate;
        KProperty property = kProperties[1];
        return ((Boolean) delegate.getValue()).booleanValue();
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * Caches lookups by id until onDestroyView clears them. Returns null before a view exists; a
     * null find result is stored, but it reads as a miss, so the next call looks it up again.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Requests every tag for the current session's user on an IO thread and delivers the result on
     * the main thread, where the adapter may be touched. The request is bound to the fragment
     * lifecycle, and failures are only logged.
     */
    private final void loadTags() {
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(ContactsApiProvider.getApi().getAllTags(ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId()), this)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tags -> dispatchTags(tags),
                        ErrorLogConsumer.INSTANCE);
    }

    /**
     * Routes the fetched tags by the fragment's type; a null result, or a type outside the three
     * handled values, changes nothing.
     */
    private final void dispatchTags(@Nullable AllTags allTags) {
        if (allTags == null) {
            return;
        }
        String type = this.getType();
        if (type != null) {
            int hashCode;
            // The switch tests hashCode first and confirms with equals, so a string that merely
            // shares a hash still takes no branch.
            if ((hashCode = type.hashCode()) != -959945672) {
                if (hashCode != 107579132) {
                    if (hashCode == 1371940564 && type.equals("TYPE_SYSTEM")) {
                        OrdinaryTagInfoAdapter tagsAdapter = this.tagsAdapter;
                        if (tagsAdapter == null) {
                            return;
                        }
                        tagsAdapter.setTags(allTags.getSys());
                    }
                } else if (type.equals("TYPE_ALL")) {
                    // For TYPE_ALL the list holds custom tags followed by system tags, the latter
                    // only when strangers are selectable; a group that is null is skipped.
                    ArrayList listAll = new ArrayList();
                    List<TagResult> cust = allTags.getCust();
                    if (cust != null) {
                        listAll.addAll(cust);
                    }
                    if (isStrangerSelectable()) {
                        List<TagResult> sys = allTags.getSys();
                        if (sys != null) {
                            listAll.addAll(sys);
                        }
                    }
                    OrdinaryTagInfoAdapter tagsAdapter2 = this.tagsAdapter;
                    if (tagsAdapter2 != null) {
                        tagsAdapter2.setTags(listAll);
                    }
                    // Counts distinct members across all listed tags, as far as TagUser equality
                    // allows: tags with users {a, b} and {b, c} give 3.
                    HashSet members = new HashSet();
                    Iterator it = listAll.iterator();
                    while (it.hasNext()) {
                        TagResult tagResult = (TagResult) it.next();
                        ArrayList<TagUser> result = tagResult.getResult();
                        if (result != null) {
                            members.addAll(result);
                        }
                    }
                    // Posted even when no adapter exists yet, so bus subscribers get the member
                    // count regardless of the list's state.
                    RxBus.INSTANCE.post(new AdvancedFilterLimitRefresh(members.size()));
                }
            } else if (type.equals("TYPE_CUST")) {
                OrdinaryTagInfoAdapter tagsAdapter3 = this.tagsAdapter;
                if (tagsAdapter3 == null) {
                    return;
                }
                tagsAdapter3.setTags(allTags.getCust());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter normally exists when the result arrives; later
        // RefreshTagsManagerViews events refetch until the view is destroyed.
        loadTags();
        RxBus.INSTANCE.asObservable().filter(RefreshTagsFilter.INSTANCE).cast(RefreshTagsManagerViews.class).compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Consumer<RefreshTagsManagerViews>() {
            @Override
            public final void accept(RefreshTagsManagerViews rtmv) {
                loadTags();
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.syvonix.finochat.finocontacts.R.layout.finocontacts_fragment_tags_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps the next view hierarchy from receiving stale views from the
        // destroyed one.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the data already held on return, without refetching; nothing happens before the
        // adapter is created.
        if (this.tagsAdapter != null) {
            OrdinaryTagInfoAdapter adapter = this.tagsAdapter;
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Throws when the fragment has no activity or when no arguments were set, since the
        // adapter needs both.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        String type = this.getType();
        if (type == null) {
            throw new NullPointerException();
        }
        this.tagsAdapter = new OrdinaryTagInfoAdapter(activity, type);
        OrdinaryTagInfoAdapter adapter = this.tagsAdapter;
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(com.syvonix.finochat.finocontacts.R.id.tagList);
        Context context = recyclerView.getContext();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Listens for adapter-change events while bound to the fragment lifecycle, and redraws
        // this list for those the filter below lets through.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(RxBus.INSTANCE.asObservable().filter(AdaptersChangedFilter.INSTANCE).cast(OrdinaryTagsAdaptersChanged.class), this).filter(new Predicate<OrdinaryTagsAdaptersChanged>() {
            @Override
            public final boolean test(@NotNull OrdinaryTagsAdaptersChanged it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String type = it.getType();
                int hashCode;
                // An event typed TYPE_ALL reaches only the non-ALL lists, and any other event
                // reaches only the TYPE_ALL list: an event typed TYPE_SYSTEM redraws the TYPE_ALL
                // list but not a TYPE_SYSTEM or TYPE_CUST one.
                if ((hashCode = type.hashCode()) != 107579132 || !type.equals("TYPE_ALL")) {
                    return Intrinsics.areEqual(OrdinaryTagsFragment.this.getType(), "TYPE_ALL");
                } else {
                    return !Intrinsics.areEqual(OrdinaryTagsFragment.this.getType(), "TYPE_ALL");
                }
            }
        }).subscribe(new Consumer<OrdinaryTagsAdaptersChanged>() {
            @Override
            public final void accept(OrdinaryTagsAdaptersChanged it) {
                OrdinaryTagInfoAdapter tagsAdapter = OrdinaryTagsFragment.this.tagsAdapter;
                if (tagsAdapter == null) {
                    return;
                }
                tagsAdapter.notifyDataSetChanged();
            }
        });
    }
}
