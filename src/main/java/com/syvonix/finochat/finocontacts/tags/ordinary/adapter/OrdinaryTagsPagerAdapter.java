/*
 * Pages the ordinary tag fragments. The constructor fixes three titles and three pairs of fragment
 * factory and argument bundle, one each for TYPE_ALL, TYPE_CUST and TYPE_SYSTEM. getItem builds a
 * fresh OrdinaryTagsFragment from the pair at a position and attaches its bundle. getCount reads
 * the license feature on each call and exposes either all three pages or only the first two, so
 * the TYPE_SYSTEM page is the one left out. Its rule gives the same counts as the advanced tags
 * pager, stated in inverted form.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.OrdinaryTagsFragment;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KFunction;

public final class OrdinaryTagsPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    private int tabType;
    private boolean customEnabled;
    private List<Pair<KFunction<OrdinaryTagsFragment>, Bundle>> pages;

    public OrdinaryTagsPagerAdapter(@NotNull Context context,
                                    @NotNull FragmentManager fm,
                                    int tabType,
                                    boolean customEnabled) {
        super(fm);
        this.tabType = tabType;
        this.customEnabled = customEnabled;
        this.titles = CollectionsKt.mutableListOf(new String[]{"全部", "自定义", "系统生成"});
        // Positions 0, 1 and 2 map to the TYPE_ALL, TYPE_CUST and TYPE_SYSTEM bundles, and titles
        // keeps the same order; each bundle also carries customEnabled.
        this.pages = CollectionsKt.mutableListOf(new Pair[]{TuplesKt.to(OrdinaryTagsAllFactory.INSTANCE, OrdinaryTagsFragment.Companion.newArguments("TYPE_ALL", this.customEnabled)), TuplesKt.to(OrdinaryTagsCustFactory.INSTANCE, OrdinaryTagsFragment.Companion.newArguments("TYPE_CUST", this.customEnabled)), TuplesKt.to(OrdinaryTagsSystemFactory.INSTANCE, OrdinaryTagsFragment.Companion.newArguments("TYPE_SYSTEM", this.customEnabled))});
    }

    @Override
    public int getCount() {
        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = licenseService.getFeature();
        // Three pages only when customEnabled is true and either isSwan is false or tabType is 1.
        // Example: isSwan true, tabType 2, customEnabled true gives 2; the same inputs with
        // tabType 1 give 3.
        return (!feature.isSwan() || tabType == 1) && this.customEnabled
                ? this.titles.size() : 2;
    }


    @Override
    @NotNull
    public Fragment getItem(int position) {
        // Every call makes a new fragment through the factory and then attaches the bundle stored
        // for that position.
        Fragment fragment = (OrdinaryTagsFragment) ((Function0) this.pages.get(position).getFirst()).invoke();
        fragment.setArguments(this.pages.get(position).getSecond());
        return fragment;
    }


    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly; the list always holds three entries and getCount returns at
        // most three.
        return this.titles.get(position);
    }


}
