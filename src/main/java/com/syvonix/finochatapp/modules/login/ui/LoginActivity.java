/*
 * Login screen that reveals the password login widget for the staff and retail app types. It hides
 * the soft keyboard when a touch starts away from the focused input. It also hides a settings
 * button whose click listener would open LoginSettingsActivity. Views are found through an
 * id-to-view map that the activity builds lazily and keeps for its lifetime.
 */
package com.syvonix.finochatapp.modules.login.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.R;
import com.syvonix.finochatapp.utils.BuryUtilKt;
import com.syvonix.finochatapp.utils.ViewExtKt;
import com.syvonix.finochatapp.views.LoginWithPswWidget;
import com.syvonix.utility.utils.ActivityKt;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends BaseActivity {
   private static final String TAG = "LoginActivity";
   public static final LoginActivity.Companion Companion = new LoginActivity.Companion((DefaultConstructorMarker)null);
   private HashMap _$_findViewCache;

   @Override
   public boolean dispatchTouchEvent(@NotNull MotionEvent ev) {
      Intrinsics.checkParameterIsNotNull(ev, "ev");
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         // Only the start of a gesture is checked, so moves and lifts within the same touch do not
         // run the check again.
         boolean shouldHideInput = ViewExtKt.isShouldHideInput(this.getCurrentFocus(), ev);
         if (shouldHideInput) {
            ActivityKt.hideSoftInput(this);
         }
      }

      // The event is always passed on, so hiding the keyboard never consumes the touch.
      return super.dispatchTouchEvent(ev);
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both known app types inflate the same layout and show the same widget. The two branches
      // differ only in their local variable names.
      String appType = ServiceFactory.getInstance().getOptions().getAppType();
      if (Intrinsics.areEqual(appType, AppType.STAFF.getValue())) {
         this.setContentView(R.layout.activity_login);
         LoginWithPswWidget staffLoginWidget = (LoginWithPswWidget)this._$_findCachedViewById(R.id.widget_login_psw);
         Intrinsics.checkExpressionValueIsNotNull(staffLoginWidget, "widget_login_psw");
         staffLoginWidget.setVisibility(View.VISIBLE);
      } else if (Intrinsics.areEqual(appType, AppType.RETAIL.getValue())) {
         this.setContentView(R.layout.activity_login);
         LoginWithPswWidget retailLoginWidget = (LoginWithPswWidget)this._$_findCachedViewById(R.id.widget_login_psw);
         Intrinsics.checkExpressionValueIsNotNull(retailLoginWidget, "widget_login_psw");
         retailLoginWidget.setVisibility(View.VISIBLE);
      }

      BuryUtilKt.locate(this);
      Button settingsButton = (Button)this._$_findCachedViewById(R.id.bt_settings);
      Intrinsics.checkExpressionValueIsNotNull(settingsButton, "bt_settings");
      // The button is hidden, but its listener is still attached below. The listener can only fire
      // once something makes the button visible again, because a GONE view receives no clicks.
      settingsButton.setVisibility(View.GONE);
      ((Button)this._$_findCachedViewById(R.id.bt_settings)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            AnkoInternals.internalStartActivity(LoginActivity.this, LoginSettingsActivity.class, new Pair[0]);
         }
      });
   }

   @Override
   public View _$_findCachedViewById(int i) {
      // Lazily created on first use. A missing id is stored as null and treated as a miss, so
      // findViewById runs again for it on the next call.
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(i);
      if (view == null) {
         view = this.findViewById(i);
         this._$_findViewCache.put(i, view);
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
