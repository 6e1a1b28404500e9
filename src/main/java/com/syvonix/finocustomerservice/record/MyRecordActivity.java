/*
 * Screen that shows work order records as ViewPager tabs, with one OrderRecordFragment per order
 * type. onCreate sets up the toolbar and an empty adapter, then fetches all order types through
 * asyncIO. It copies that list, puts the "all" type first and hands the result to the adapter
 * through OrderTypesConsumer. A failure shows a short toast, and the subscription is registered
 * with the destroy disposer.
 */
package com.syvonix.finocustomerservice.record;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/finocustomerservice/myRecordActivity")
public final class MyRecordActivity extends BaseActivity {
   /**
    * Lazily created map from view id to view, filled by _$_findCachedViewById and emptied by
    * _$_clearFindViewByIdCache.
    */
   private HashMap _$_findViewCache;

   @Override
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      // A null result is stored too, but it reads back as a miss. An id absent from the layout
      // therefore calls findViewById again every time.
      if (cached == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_my_record);
      // Cached lookups only find views after setContentView has set the layout, which is why this
      // comes second.
      this.setSupportActionBar((Toolbar)this._$_findCachedViewById(R.id.toolbar));
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
      // The adapter starts with an empty type list, so the pager shows no pages until the request
      // succeeds.
      MyRecordActivity.OrderTypeAdapter adapter = new MyRecordActivity.OrderTypeAdapter(fragmentManager);
      ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.viewPager);
      Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
      viewPager.setAdapter((FragmentPagerAdapter)adapter);
      io.sellmair.disposer.Disposer onDestroyDisposer = this.getOnDestroyDisposer();
      // The copy step must come before doOnSuccess, because the insert goes into whatever list it
      // receives. For example, fetched types A and B become the tabs all, A, B.
      Single orderTypes = CustomerServiceApi.OrderApi.getAllOrderType(PosterApiKt.providePosterApi(), false, 1, (Object)null).map(AllOrderTypesMapper.INSTANCE).doOnSuccess(AllTypeInserter.INSTANCE);
      Intrinsics.checkExpressionValueIsNotNull(orderTypes, "orderApi.getAllOrderType…derType.ORDER_TYPE_ALL) }");
      // On success, OrderTypesConsumer passes the final list to the adapter.
      Disposable disposable = ReactiveXKt.asyncIO(orderTypes).subscribe((Consumer)(new OrderTypesConsumer(adapter)), (Consumer)(new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable it) {
            // The toast joins a fixed prefix with the localized message. Java string concatenation
            // shows a null message as the text null.
            Toast toast = Toast.makeText(MyRecordActivity.this, "\u5931\u8d25" + it.getLocalizedMessage(), Toast.LENGTH_SHORT);
            toast.show();
         }
      }));
      Intrinsics.checkExpressionValueIsNotNull(disposable, "orderApi.getAllOrderType\u2026it.localizedMessage}\") })");
      // Registering the subscription with the onDestroy disposer ties the request to the
      // activity's lifetime.
      onDestroyDisposer.add(disposable);
   }

   /**
    * Pager adapter whose tab list is replaced as a whole by setOrderTypes. Its page count and
    * titles come straight from that list.
    */
   public final class OrderTypeAdapter extends FragmentPagerAdapter {
      @NotNull
      private List<WorkOrderType> orderTypes;

      public final void setOrderTypes(@NotNull List<WorkOrderType> value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         OrderTypeAdapter.this.orderTypes = value;
         // Without this notification the pager would keep the old page count and titles.
         OrderTypeAdapter.this.notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         // Zero until setOrderTypes is called, so an empty or failed load leaves the pager without
         // pages.
         return OrderTypeAdapter.this.orderTypes.size();
      }

      @Override
      @NotNull
      public Fragment getItem(int position) {
         // A new fragment per call. FragmentPagerAdapter only asks for a position it holds no
         // fragment for, keyed by position by default.
         Fragment fragment = (Fragment)(new OrderRecordFragment());
         Bundle bundle = new Bundle();
         // The fragment reads its type id from the "orderType" argument. The "all" entry passes
         // whatever id that type carries.
         bundle.putInt("orderType", ((WorkOrderType)OrderTypeAdapter.this.orderTypes.get(position)).getOrderTypeId());
         fragment.setArguments(bundle);
         return fragment;
      }

      @Override
      @Nullable
      public CharSequence getPageTitle(int position) {
         // The tab title is the type's name at the same position as its fragment.
         return ((WorkOrderType)OrderTypeAdapter.this.orderTypes.get(position)).getOrderTypeName();
      }

      public OrderTypeAdapter(@NotNull FragmentManager fm) {
         super(fm);
         Intrinsics.checkParameterIsNotNull(fm, "fm");
         this.orderTypes = (List)CollectionsKt.emptyList();
      }
   }
}
