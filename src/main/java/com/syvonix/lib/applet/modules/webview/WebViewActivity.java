/*
 * Shows a URL in a FinAppletWebView inside an activity with a toolbar. Callers launch it through
 * Companion.start, which puts url, title, type and screenOrientation into the Intent extras.
 * onCreate reads them back, sets the orientation and title, adds a close icon when the type is
 * "close", and then loads the URL. Back presses and the toolbar home button first let the web view
 * go back in its history, but in close mode the home button finishes the activity directly.
 * Activity results are forwarded to the web view, and views are found through a small cache keyed
 * by id.
 */
package com.syvonix.lib.applet.modules.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

public final class WebViewActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Maps view ids to views; created on the first lookup.
     */
    private HashMap _$_findViewCache;
    private String pageType = "default";

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A null from findViewById is stored too, but because get then returns null, the next call
        // looks it up again.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ((FinAppletWebView) _$_findCachedViewById(R.id.finAppletWebView)).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // webViewGoBack returning false means the page had nowhere to go back to, so the default
        // back handling runs.
        if (!((FinAppletWebView) _$_findCachedViewById(R.id.finAppletWebView)).webViewGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fin_applet_activity_web_view);
        // Falls back to 1 when the extra is absent, the same value start$default fills in.
        setRequestedOrientation(getIntent().getIntExtra("screenOrientation", 1));
        String stringExtra = getIntent().getStringExtra("type");
        if (stringExtra == null) {
            stringExtra = "default";
        }
        this.pageType = stringExtra;
        // In close mode the navigation icon becomes a close icon, matching onOptionsItemSelected,
        // which finishes instead of going back.
        if (Intrinsics.areEqual(this.pageType, "close")) {
            ((Toolbar) _$_findCachedViewById(R.id.toolbar)).setNavigationIcon((int) R.drawable.fin_applet_ic_webview_close);
        }
        String title = getIntent().getStringExtra("title");
        setSupportActionBar((Toolbar) _$_findCachedViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle((CharSequence) title);
        }
        String url = getIntent().getStringExtra("url");
        FinAppTrace.d("WebViewActivity", "extraUrl : " + url);
        ((FinAppletWebView) _$_findCachedViewById(R.id.finAppletWebView)).initFilePicker(this);
        FinAppletWebView finAppletWebView = (FinAppletWebView) _$_findCachedViewById(R.id.finAppletWebView);
        // A missing url extra loads an empty string.
        if (url == null) {
            url = "";
        }
        finAppletWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // Only the toolbar home button is handled here; every other item goes to the default
        // handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (Intrinsics.areEqual(this.pageType, "close")) {
            finish();
        } else {
            onBackPressed();
        }
        // Returns true so the home click counts as consumed in both modes.
        return true;
    }

    /** start with the default screen orientation, in the form Kotlin callers use. */
    public static void start(@NotNull Context context, @NotNull String url, @Nullable String title, @NotNull String type) {
        // Mask 16 sets only the orientation bit, so title and type pass through unchanged and the
        // 0 given here is replaced by 1.
        Companion.start$default(Companion, context, url, title, type, 0, 16, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Bits 4, 8 and 16 select defaults for title, type and orientation; context and url always
         * come from the caller.
         */
        public static void start$default(Companion companion, Context context, String url, String title, String type, int screenOrientation, int mask, Object marker) {
            if ((mask & 4) != 0) {
                title = null;
            }
            if ((mask & 8) != 0) {
                type = "default";
            }
            if ((mask & 16) != 0) {
                screenOrientation = 1;
            }
            companion.start(context, url, title, type, screenOrientation);
        }

        public final void start(@NotNull Context context, @NotNull String url, @Nullable String title, @NotNull String type, int screenOrientation) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(type, "type");
            // The pairs become Intent extras under the keys onCreate reads, with the orientation
            // boxed so getIntExtra can read it back, and a null title stored as given.
            AnkoInternals.internalStartActivity(context, WebViewActivity.class, new kotlin.Pair[]{TuplesKt.to("url", url), TuplesKt.to("title", title), TuplesKt.to("type", type), TuplesKt.to("screenOrientation", Integer.valueOf(screenOrientation))});
        }
    }
}
