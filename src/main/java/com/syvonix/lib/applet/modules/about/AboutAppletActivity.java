/*
 * Shows an about screen for the current applet: onCreate inflates the layout, then setupViews
 * fills the toolbar, icon, title, version, version description and an optional group section from
 * the shared FinAppDataSource. Every view lookup goes through findCachedView, which stores
 * findViewById results in a map created on first use, so a repeated lookup of an id costs one map
 * read. The group rows (divider, label and text) are shown only when the group name has non-blank
 * text; otherwise all three are set to GONE.
 */
package com.syvonix.lib.applet.modules.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.statusbar.StatusBarActivity;
import com.syvonix.lib.applet.main.FinAppDataSource;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 关于小程序
 */
public final class AboutAppletActivity extends StatusBarActivity {

    /**
     * Resolves the framework white colour and hands it to StatusBarActivity as the status bar
     * colour.
     */
    @Override
    public int getStatusBarColor() {
        return androidx.core.content.ContextCompat.getColor(this, android.R.color.white);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupViews, because every findCachedView call there searches this
        // layout; called earlier, the lookups would find nothing.
        setContentView(R.layout.fin_applet_activity_about_applet);
        setupViews();
    }

    private void setupViews() {
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it; the null check below covers the case where no action bar is available.
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.fin_applet_about));
        }

        FinAppDataSource dataSource = FinAppDataSource.INSTANCE;
        ImageView ivIcon = (ImageView) findCachedView(R.id.ivIcon);
        Intrinsics.checkExpressionValueIsNotNull(ivIcon, "ivIcon");
        dataSource.loadAppAvatar(this, ivIcon, 5);

        FinAppInfo appInfo = FinAppDataSource.INSTANCE.getAppInfo();

        TextView tvTitle = (TextView) findCachedView(R.id.tvTitle);
        Intrinsics.checkExpressionValueIsNotNull(tvTitle, "tvTitle");
        String appTitle = appInfo.getAppTitle();
        // A null title is shown as empty text; the version and description below are passed on as
        // returned.
        tvTitle.setText(appTitle != null ? appTitle : "");

        TextView tvVersion = (TextView) findCachedView(R.id.tvVersion);
        Intrinsics.checkExpressionValueIsNotNull(tvVersion, "tvVersion");
        tvVersion.setText(appInfo.getAppVersion());

        TextView tvVersionDescription = (TextView) findCachedView(R.id.tvVersionDescription);
        Intrinsics.checkExpressionValueIsNotNull(tvVersionDescription, "tvVersionDescription");
        tvVersionDescription.setText(appInfo.getAppVersionDescription());

        String groupName = appInfo.getGroupName();
        // Null, empty and whitespace-only names all count as no group, so a name of "  " hides the
        // three group views just as null does.
        if (groupName == null || StringsKt.isBlank((CharSequence) groupName)) {
            View dividerVersionDescription = findCachedView(R.id.dividerVersionDescription);
            Intrinsics.checkExpressionValueIsNotNull(dividerVersionDescription, "dividerVersionDescription");
            dividerVersionDescription.setVisibility(View.GONE);

            TextView tvSubjectInfoLabel = (TextView) findCachedView(R.id.tvSubjectInfoLabel);
            Intrinsics.checkExpressionValueIsNotNull(tvSubjectInfoLabel, "tvSubjectInfoLabel");
            tvSubjectInfoLabel.setVisibility(View.GONE);

            TextView tvSubjectInfo = (TextView) findCachedView(R.id.tvSubjectInfo);
            Intrinsics.checkExpressionValueIsNotNull(tvSubjectInfo, "tvSubjectInfo");
            tvSubjectInfo.setVisibility(View.GONE);
        } else {
            // Visibility is set explicitly in both branches, so the result does not depend on the
            // layout's default state.
            View dividerVersionDescription = findCachedView(R.id.dividerVersionDescription);
            Intrinsics.checkExpressionValueIsNotNull(dividerVersionDescription, "dividerVersionDescription");
            dividerVersionDescription.setVisibility(View.VISIBLE);

            TextView tvSubjectInfoLabel = (TextView) findCachedView(R.id.tvSubjectInfoLabel);
            Intrinsics.checkExpressionValueIsNotNull(tvSubjectInfoLabel, "tvSubjectInfoLabel");
            tvSubjectInfoLabel.setVisibility(View.VISIBLE);

            TextView tvSubjectInfo = (TextView) findCachedView(R.id.tvSubjectInfo);
            Intrinsics.checkExpressionValueIsNotNull(tvSubjectInfo, "tvSubjectInfo");
            tvSubjectInfo.setVisibility(View.VISIBLE);

            // Looks up the same id as tvSubjectInfo above, so through the cache it returns that
            // same view and only sets the group name as its text.
            TextView tvSubjectInfoText = (TextView) findCachedView(R.id.tvSubjectInfo);
            Intrinsics.checkExpressionValueIsNotNull(tvSubjectInfoText, "tvSubjectInfo");
            tvSubjectInfoText.setText(groupName);
        }
    }

    /**
     * Created on first use in findCachedView; keys are boxed view ids and values are the views
     * found, which may be null.
     */
    private HashMap viewCache;

    /**
     * Returns the view for id i, reading the cache first. A null result is stored too, but since
     * it reads back as null, the next call runs findViewById again rather than keeping the miss.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
