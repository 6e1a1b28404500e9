/*
 * Lets a user sign in with a trading account and, if that sign-in fails, falls back to a
 * device-based guest sign-in. onCreate inflates the form, prefills both fields from
 * RetailAccountHelper, and wires a throttled login button to loginTradingAccount.
 * loginTradingAccount reads the optional "oldRoomId" intent extra and caches it before calling the
 * SDK. On success it uses that id to set the helper's order-room state, then reloads the launcher
 * activity. On error, loginGuest repeats the SDK login with the Android ID and the device
 * password, then opens HomeActivity.
 */
package com.syvonix.finochatapp.modules.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatEditText;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.R;
import com.syvonix.finochatapp.modules.home.HomeActivity;
import com.syvonix.utility.views.ClearableEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.sellmair.disposer.Disposer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TradingAccountLoginAcitivity extends BaseActivity {
    /**
     * Backs _$_findCachedViewById by mapping a boxed view id to the View found for it; it is
     * created on the first lookup and emptied by _$_clearFindViewByIdCache.
     */
    private HashMap viewCache;

    /**
     * Logs in with the "device" type, using the application context's Android ID as the user and
     * the helper's device password. On success it starts HomeActivity from ctx and finishes ctx
     * only when ctx is an Activity. Errors and progress are ignored, so a failed guest login
     * leaves the screen as it was.
     */
    private final void loginGuest(final Context ctx) {
        FinoChatClient.getInstance().accountManager().login(
                RetailAccountHelper.Companion.getAndroidId(ctx.getApplicationContext()),
                RetailAccountHelper.Companion.getDeviceIdPassword(),
                "device",
                new FinoCallBack<Map<String, ? extends Object>>() {
                    @Override
                    public void onSuccess(Map<String, ? extends Object> map) {
                        Intent intent = new Intent(ctx, HomeActivity.class);
                        ctx.startActivity(intent);
                        final Activity activity = ctx instanceof Activity ? (Activity) ctx :null;
                        if (activity!=null) activity.finish();
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
    }

    private final void loginTradingAccount(String username, String password) {

        // The extra is cached before the SDK call, so it is stored whether or not the login
        // succeeds; null is passed when there is no intent or no such extra.
        RetailAccountHelper.Companion.saveCache( getIntent()==null? null :getIntent().getStringExtra("oldRoomId")  ) ;

        // Uses login type "trade"; each callback below leads to a different next step.
        FinoChatClient.getInstance().accountManager().login(username, password, "trade", new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onError(int i, @NotNull String s) {
                // Any trading-account error falls through to the device-based guest login, and the
                // error message is not shown.
                loginGuest(TradingAccountLoginAcitivity.this);
            }

            @Override
            public void onProgress(int i, @NotNull String s) {
                Intent intent = new Intent(TradingAccountLoginAcitivity.this, SplashActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSuccess(@NotNull Map<String, ? extends Object> map) {

                // The id is read from the intent again here; when it is null, the order-room state
                // is left untouched and only the launcher is reloaded.
                String orderRoomId = getIntent()==null?  null : getIntent().getStringExtra("oldRoomId");
                if( orderRoomId!=null ) {
                    RetailAccountHelper.Companion.setStartOrderRoomAutoOldRoomId( orderRoomId );
                    RetailAccountHelper.Companion.setHomeActivityComplete( false );

                    // Transposition to the retail order room happens only when the helper reports
                    // isTranspose().
                    if( RetailAccountHelper.Companion.isTranspose()  ) {
                        RetailAccountHelper.Companion.transposeOrderRetail( orderRoomId );
                    }
                }

                // Runs on every success, whether or not an order room id was present.
                RetailAccountHelper.Companion.reloadLauncherActivity();
            }
        });


    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Looks up a view once and then reuses it: the first call for an id runs findViewById and
     * stores the result, and later calls return the cached View. A null result is also stored, but
     * because get then returns null, the lookup is simply repeated.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trading_account_login);
        Toolbar toolbar = (Toolbar)this._$_findCachedViewById(R.id.trading_account_login_toolbar);
        // Throws if the layout has no such toolbar, so initToolBar never receives null.
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "trading_account_login_toolbar");
        this.initToolBar(toolbar, this.getTitle().toString());
        Disposer  onDestroyDisposer = this.getOnDestroyDisposer();
        // The login button's click stream is bound to the activity lifecycle and throttled, so
        // only the first click in each 3-second window starts a login. For example, clicks at 0 s,
        // 1 s and 3.5 s give two login attempts.
        Disposable disposable = RxView.clicks((Button)this._$_findCachedViewById(R.id.button_login)).compose(this.bindToLifecycle()).throttleFirst(3L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object it) {
                AppCompatEditText usernameField = (ClearableEditText)TradingAccountLoginAcitivity.this._$_findCachedViewById(R.id.login_username);
                Intrinsics.checkExpressionValueIsNotNull(usernameField, "login_username");
                final String username = String.valueOf(usernameField.getText());
                AppCompatEditText passwordField = (ClearableEditText)TradingAccountLoginAcitivity.this._$_findCachedViewById(R.id.login_password);
                Intrinsics.checkExpressionValueIsNotNull(passwordField, "login_password");
                final String password = String.valueOf(passwordField.getText());
                // Both fields must be non-empty; otherwise a short toast is shown and no SDK call
                // is made.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    TradingAccountLoginAcitivity.this.loginTradingAccount(username, password);
                } else {
                    Toast makeText = Toast.makeText(TradingAccountLoginAcitivity.this, "用户名或密码为空", Toast.LENGTH_SHORT);
                    makeText.show();
                }

            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "RxView.clicks(button_log…      }\n                }");
        // Hands the subscription to the disposer tied to onDestroy, so it is disposed together
        // with the activity.
        onDestroyDisposer.add(disposable);
        ((ClearableEditText)_$_findCachedViewById(R.id.login_username)).setText( RetailAccountHelper.Companion.getAccountId() );
        ((ClearableEditText)_$_findCachedViewById(R.id.login_password)).setText( RetailAccountHelper.Companion.getDeviceIdPassword() );
        // The fields were just prefilled from cached credentials, and this hint is made visible on
        // every onCreate.
        TextView view = (TextView)_$_findCachedViewById(R.id.tv_hint_auto_login);
        Intrinsics.checkExpressionValueIsNotNull(view, "tv_hint_auto_login");
        view.setVisibility( View.VISIBLE );


    }
}
