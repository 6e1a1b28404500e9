/*
 * Lets the user change the server address by typing a URL, picking one from ServerListActivity, or
 * returning a scan result. Every accepted address goes through setUrl. setUrl logs out any
 * signed-in account, points the client's API and applet URLs at the new address along with an
 * applet key and secret obtained for it, resets RetrofitUtil, stores the API URL in the "ext"
 * preferences, and relaunches the app in a fresh task. Only strings that pass StringExtKt.isUrl
 * reach setUrl.
 */
package com.syvonix.finochatapp.modules.login.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppletKeyKt;
import com.syvonix.finochatapp.R;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ServerSettingActivity extends BaseActivity {
   /**
    * The value 100 is also written literally in onActivityResult and onOptionsItemSelected.
    * Changing this constant alone would break the pairing between the request and its result.
    */
   public static final int REQUEST_CODE_SERVER = 100;
   public static final ServerSettingActivity.Companion Companion = new ServerSettingActivity.Companion((DefaultConstructorMarker)null);
   private HashMap _$_findViewCache;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A result for request code 1245 is read from the "SCAN_RESULT" extra. A valid URL gets a
      // short toast and is then applied. Anything else is dropped silently.
      if (requestCode == 1245 && data != null) {
         String scanResult = data.getStringExtra("SCAN_RESULT");
         if (scanResult != null && StringExtKt.isUrl(scanResult)) {
            Toast toast = Toast.makeText(this, "识别成功", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            this.setUrl(scanResult);
         }
      }

      // This check runs independently of the scan check. A result with no Intent is ignored in
      // both cases, and resultCode is not consulted.
      if (requestCode == 100 && data != null) {
         String server = data.getStringExtra("server");
         if (server != null && StringExtKt.isUrl(server)) {
            this.setUrl(server);
         }
      }

   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_server_setting);
      this.setSupportActionBar((Toolbar)this._$_findCachedViewById(R.id.toolbar));
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      EditText serverUrlInput = (EditText)this._$_findCachedViewById(R.id.etServerUrl);
      Intrinsics.checkExpressionValueIsNotNull(serverUrlInput, "etServerUrl");
      FinoChatOption clientOptions = FinoChatClient.getInstance().getOptions();
      Intrinsics.checkExpressionValueIsNotNull(clientOptions, "FinoChatClient.getInstance().options");
      // The hint offers the address the client currently uses as an example of the expected
      // format.
      serverUrlInput.setHint((CharSequence)("例如" + clientOptions.getApiURL()));
      ((Button)this._$_findCachedViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            EditText urlInput = (EditText)ServerSettingActivity.this._$_findCachedViewById(R.id.etServerUrl);
            Intrinsics.checkExpressionValueIsNotNull(urlInput, "etServerUrl");
            Editable urlText = urlInput.getText();
            Intrinsics.checkExpressionValueIsNotNull(urlText, "etServerUrl.text");
            // Input accepted by isUrl is applied. Empty input closes the screen with nothing
            // changed. Any other text, for example a bare word, shows an invalid-address toast and
            // keeps the screen open.
            if (StringExtKt.isUrl(urlText)) {
               ServerSettingActivity activity = ServerSettingActivity.this;
               EditText input = (EditText)activity._$_findCachedViewById(R.id.etServerUrl);
               Intrinsics.checkExpressionValueIsNotNull(input, "etServerUrl");
               activity.setUrl(input.getText().toString());
            } else {
               urlInput = (EditText)ServerSettingActivity.this._$_findCachedViewById(R.id.etServerUrl);
               Intrinsics.checkExpressionValueIsNotNull(urlInput, "etServerUrl");
               CharSequence currentText = urlInput.getText();
               Intrinsics.checkExpressionValueIsNotNull(currentText, "etServerUrl.text");
               if (currentText.length() == 0) {
                  ServerSettingActivity.this.finish();
               } else {
                  Toast toast = Toast.makeText(ServerSettingActivity.this, "地址不合法", Toast.LENGTH_SHORT);
                  toast.show();
                  Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
               }
            }

         }
      });
   }

   /**
    * Applies a new server address. Logout runs first, while the options still hold the old
    * addresses. The options are then updated and RetrofitUtil is reset before the URL is saved and
    * the app restarts.
    */
   private final void setUrl(final String url) {
      IAccountManager accountManager = FinoChatClient.getInstance().accountManager();
      Intrinsics.checkExpressionValueIsNotNull(accountManager, "FinoChatClient.getInstance().accountManager()");
      if (accountManager.isLogin()) {
         FinoChatClient.getInstance().accountManager().logout();
      }

      FinoChatOption options = FinoChatClient.getInstance().getOptions();
      // The API and applet endpoints get the same URL. The applet key and secret are fetched for
      // that same URL, so all four settings change together.
      options.setApiURL(url);
      options.setAppletApiURL(url);
      options.setAppletAppKey(AppletKeyKt.getAppKey(this, url));
      options.setAppletAppSecret(AppletKeyKt.getAppSecret(this, url));
      RetrofitUtil.reset();
      // Mode 0 is MODE_PRIVATE. SplashActivity also reads this "ext" file, for its isFirstUse
      // flag.
      SharedPreferences.Editor editor = this.getSharedPreferences("ext", 0).edit();
      // The stored value is read back through ServiceFactory's options, not through the options
      // object updated above, so what is saved is whatever that instance reports.
      FinoChatOption serviceOptions = ServiceFactory.getInstance().getOptions();
      Intrinsics.checkExpressionValueIsNotNull(serviceOptions, "ServiceFactory.getInstance().options");
      editor.putString("apiUrl", serviceOptions.getApiURL());
      editor.apply();
      Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
      // If the package has no launch intent, the new URL is still set and saved, but nothing
      // restarts. Otherwise CLEAR_TASK together with NEW_TASK removes the existing activities,
      // this one included, before the launcher activity starts.
      if (launchIntent != null) {
         // restart the app in a fresh task with the new server
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         this.startActivity(launchIntent);
      }

   }

   @Override
   public boolean onCreateOptionsMenu(@NotNull Menu menu) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      // Item id 1 is the id that onOptionsItemSelected checks for. Show-as-action value 2 is
      // SHOW_AS_ACTION_ALWAYS, which keeps the item in the toolbar.
      MenuItem serverListItem = menu.add(0, 1, 0, (CharSequence)"配置服务器地址");
      serverListItem.setShowAsAction(2);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(@NotNull MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      if (item.getItemId() == 1) {
         // Opens the server list for a result under request code 100, and onActivityResult reads
         // the "server" extra from that result.
         AnkoInternals.internalStartActivityForResult(this, ServerListActivity.class, 100, new Pair[0]);
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public View _$_findCachedViewById(int i) {
      // Same lazy cache as in the other activities. A null lookup result is stored and retried on
      // the next call, and the entries live as long as the activity.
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
