/*
 * Shows one tab per work-order type in a ViewPager, with each page an OrderFragment. onViewCreated
 * builds the pager adapter and hooks click statistics to tab selection. It then loads the type
 * list from the API, asking for dispatch types only when the orderGroup argument equals DISPATCH.
 * The result is copied into a mutable list, the ORDER_TYPE_ALL entry is prepended, and the list
 * reaches the adapter through OrderTypeListConsumer. The adapter's setter rebuilds the pages and
 * selects the tab matching the orderType argument, and a failed load shows a short toast instead.
 * Views are found through an id cache that onDestroyView clears.
 */
package com.syvonix.finocustomerservice.orders;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.OrderGroup;
import com.syvonix.finocustomerservice.model.OrderType;
import com.syvonix.finocustomerservice.model.WorkOrderType;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.util.Log;

import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class OrderTabFragment extends BaseFragment {

    /**
     * Read from the arguments on first access, then cached. A fragment without arguments yields
     * null, while a bundle lacking the key yields 0 from getInt, not null.
     */
    @Nullable
    private final kotlin.Lazy orderType$delegate = LazyKt.lazy((Function0) (new kotlin.jvm.functions.Function0<Integer>() {
        @Nullable
        final public java.lang.Integer invoke() {
            Bundle bundle = OrderTabFragment.this.getArguments();
            return bundle != null ? bundle.getInt("orderType") : null;
        }
    }));
    /**
     * Same lazy read for orderGroup; the values 1 and 2 correspond to OrderGroup.GRAB and
     * OrderGroup.DISPATCH.
     */
    @Nullable
    private final kotlin.Lazy orderGroup$delegate = LazyKt.lazy((Function0) (new kotlin.jvm.functions.Function0<Integer>() {
        @Nullable
        final public java.lang.Integer invoke() {
            Bundle bundle = OrderTabFragment.this.getArguments();
            return bundle != null ? bundle.getInt("orderGroup") : null;
        }
    }));
    /**
     * Maps view ids to found views. It is created on first lookup and emptied when the view is
     * destroyed, so views from an old hierarchy are not returned.
     */
    private HashMap _$_findViewCache;

    @Nullable
    public final Integer getOrderType() {
        return (Integer)this.orderType$delegate.getValue();
    }

    @Nullable
    public final Integer getOrderGroup() {
        return (Integer)this.orderGroup$delegate.getValue();
    }

    /**
     * Inflates fragment_order_tab without attaching it to the container; the ViewPager and
     * TabLayout are found later from this root.
     */
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_order_tab, container, false);
    }

    /**
     * Clears the view cache after the base teardown, because the cached views belong to the
     * hierarchy being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Pages are child fragments, so the child fragment manager ties their lifetime to this
        // fragment rather than to the activity.
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        final OrderTabFragment.OrderTypePagerAdapter adapter = new OrderTabFragment.OrderTypePagerAdapter(childFragmentManager);
        ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        viewPager.setAdapter(adapter);
        ((TabLayout)this._$_findCachedViewById(R.id.table)).addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
            @Override
            public void onTabReselected(@Nullable TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(@Nullable TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(@NotNull TabLayout.Tab tab) {
                Intrinsics.checkParameterIsNotNull(tab, "tab");
                // Statistics are sent only for the GRAB group; a null group or DISPATCH sends
                // nothing. The tab position indexes the adapter's type list, so tab order must
                // match that list. For example, a tab whose type id is 2 (KNOWLEDGE) sends
                // work_order_knowledge, while ids other than 1, 2 and 3 send no event.
                Integer orderGroup = OrderTabFragment.this.getOrderGroup();
                int grabValue = OrderGroup.GRAB.getValue();
                if (orderGroup != null && orderGroup == grabValue) {
                    int orderTypeId = ((WorkOrderType)adapter.getWorkOrderTypes().get(tab.getPosition())).getOrderTypeId();
                    if (orderTypeId == OrderType.CONSULT.getValue()) {
                        StatisticsManager.INSTANCE.onEvent("click", "work_order_advisory");
                    } else if (orderTypeId == OrderType.KNOWLEDGE.getValue()) {
                        StatisticsManager.INSTANCE.onEvent("click", "work_order_knowledge");
                    } else if (orderTypeId == OrderType.LEAVE_MSG.getValue()) {
                        StatisticsManager.INSTANCE.onEvent("click", "work_order_guestbook");
                    }
                }

            }
        });
        // getAllOrderType receives true only when orderGroup equals DISPATCH (2), and false for
        // GRAB or a null group.
        CustomerServiceApi orderApi = PosterApiKt.providePosterApi();
        Integer orderGroup = this.getOrderGroup();
        int dispatchValue = OrderGroup.DISPATCH.getValue();
        // The copy must come before doOnSuccess, because AllTypeInserter inserts into the list in
        // place, and a list that does not support insertion would throw there.
        Single orderTypes = ReactiveXKt.asyncIO(orderApi.getAllOrderType(orderGroup != null && orderGroup.intValue() == dispatchValue)).map(OrderTypeListCopier.instance).doOnSuccess(AllTypeInserter.instance);
        Intrinsics.checkExpressionValueIsNotNull(orderTypes, "orderApi.getAllOrderType…derType.ORDER_TYPE_ALL) }");
        // bindToLifecycle ends the subscription along with the fragment's lifecycle, so the
        // adapter is not updated after the view is gone. The success path goes through
        // OrderTypeListConsumer, and the error path shows a toast.
        ReactiveXKt.asyncIO(RxlifecycleKt.bindToLifecycle(orderTypes, this)).subscribe(new OrderTypeListConsumer<Object>(adapter), new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                Fragment fragment = OrderTabFragment.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                // The message is concatenated directly, so a null localized message shows as
                // 失败null.
                String text = "失败" + it.getLocalizedMessage();
                // requireActivity throws if the fragment is no longer attached when the error
                // arrives.
                FragmentActivity activity = fragment.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
            }
        });
    }

    /**
     * Empties the cache but keeps the map, so the next lookup after a new view starts fresh
     * without reallocating.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Checks the cache first, otherwise searches the current root view and stores the result,
     * including null. It returns null when the fragment has no view. A cached null counts as a
     * miss, so that id is searched again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Rejects a null manager before it reaches the FragmentPagerAdapter constructor; it is a
     * static helper so it can run inside the super call.
     */
    private static FragmentManager checkFragmentManager(FragmentManager fm) {
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        return fm;
    }

    static {
        // Creates a Companion instance that is not stored; the Companion has no members.
        new OrderTabFragment.Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Adapter over the current list of order types, with one page and one title per entry in list
     * order. It is an inner class so it can read this fragment's arguments and views.
     */
    public final class OrderTypePagerAdapter extends FragmentPagerAdapter {
        /**
         * Starts empty, so the pager shows no pages until the list arrives. The setter replaces it
         * wholesale; it is never edited in place.
         */
        @NotNull
        private List<WorkOrderType> workOrderTypes;

        @NotNull
        public final List<WorkOrderType> getWorkOrderTypes() {
            return this.workOrderTypes;
        }

        /**
         * Stores the list, refreshes the pager, then selects the tab whose type id equals the
         * orderType argument. For example, with types [ALL, 1, 2, 3] and orderType 2, where ALL's
         * id is not 2, indexOf finds 2 at index 2 and the third tab is selected.
         */
        public final void setWorkOrderTypes(@NotNull List<WorkOrderType> value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.workOrderTypes = value;
            // Runs before selection so the page count already reflects the new list when a tab is
            // chosen.
            this.notifyDataSetChanged();
            Log.e("OrderTabFragment", "orderType " + OrderTabFragment.this.getOrderType());
            Integer orderType = OrderTabFragment.this.getOrderType();
            // Without an orderType argument, the tabs keep their default selection.
            if (orderType != null) {
                int selectedTypeId = orderType.intValue();
                // Ids are collected in adapter order, so an index into typeIds is also a tab
                // position.
                ArrayList<Integer> typeIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.workOrderTypes, 10));
                for (WorkOrderType type : this.workOrderTypes) {
                    typeIds.add(type.getOrderTypeId());
                }

                // Only logs each id at error level; selection does not depend on this loop.
                Iterator<Integer> iterator = typeIds.iterator();
                while (iterator.hasNext()) {
                    Log.e("OrderTabFragment", String.valueOf(iterator.next().intValue()));
                }

                // Select the tab of the order type passed in the arguments
                int index = typeIds.indexOf(selectedTypeId);
                // When the id is absent, indexOf gives -1. getTabAt returns null for an
                // out-of-range index, so nothing is selected.
                TabLayout.Tab tab = ((TabLayout)OrderTabFragment.this._$_findCachedViewById(R.id.table)).getTabAt(index);
                if (tab != null) {
                    tab.select();
                }
            }

        }

        @Override
        public int getCount() {
            return this.workOrderTypes.size();
        }

        /**
         * Each page gets a copy of this fragment's arguments with orderType overwritten by that
         * page's type id, so orderGroup and any other arguments pass through unchanged.
         */
        @Override
        @NotNull
        public Fragment getItem(int position) {
            Fragment fragment = (Fragment)(new OrderFragment());
            Bundle args = new Bundle(OrderTabFragment.this.getArguments());
            args.putInt("orderType", this.workOrderTypes.get(position).getOrderTypeId());
            fragment.setArguments(args);
            return fragment;
        }

        // Always recreate the pages when the order types change
        @Override
        public int getItemPosition(@NotNull Object object) {
            // -2 is PagerAdapter.POSITION_NONE. It tells the pager that no page keeps its
            // position, so each existing page is removed on notifyDataSetChanged and requested
            // again.
            Intrinsics.checkParameterIsNotNull(object, "object");
            return -2;
        }

        /**
         * Tab titles are the type names, in the same order as the pages.
         */
        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return this.workOrderTypes.get(position).getOrderTypeName();
        }

        /**
         * The manager is null-checked inside the super call, since nothing may run before the
         * super constructor; the list then starts empty.
         */
        public OrderTypePagerAdapter(@NotNull FragmentManager fragmentManager) {
            super(checkFragmentManager(fragmentManager));
            this.workOrderTypes = CollectionsKt.emptyList();
        }
    }
}
