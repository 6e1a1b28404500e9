/*
 * Supplies the advanced tag pages to a pager: the constructor builds three titles and three pairs
 * of fragment factory and argument bundle, and getItem turns the pair at a position into a
 * TagTypesFragment with its bundle attached. getCount decides whether the third page can be
 * reached and reads the license feature on every call. Titles and pages share one position order,
 * so getPageTitle and getItem always describe the same page.
 */
package com.syvonix.finochat.finocontacts.tags.advanced.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.TagTypesFragment;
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

public final class AdvancedTagsPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;

    private int tabType;
    private boolean customEnabled;
    private List<Pair<KFunction<TagTypesFragment>, Bundle>> pages;

    public AdvancedTagsPagerAdapter(@NotNull Context context, @NotNull FragmentManager fm, int tabType, boolean customEnabled) {
        super(fm);
        this.tabType = tabType;
        this.customEnabled = customEnabled;
        titles = CollectionsKt.mutableListOf(new String[]{"全部", "自定义", "系统生成"});

        // Each bundle carries its type string and the customEnabled flag; the pair order here must
        // match titles, because both lists are indexed by the same position.
        pages = CollectionsKt.mutableListOf(new Pair[]{TuplesKt.to(AdvancedTagsAllFactory.INSTANCE, TagTypesFragment.Companion.createArguments("TYPE_ALL", this.customEnabled)), TuplesKt.to(AdvancedTagsCustFactory.INSTANCE, TagTypesFragment.Companion.createArguments("TYPE_CUST", this.customEnabled)), TuplesKt.to(AdvancedTagsSystemFactory.INSTANCE, TagTypesFragment.Companion.createArguments("TYPE_SYSTEM", this.customEnabled))});
    }


    @Override
    public int getCount() {
        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = licenseService.getFeature();
        // Two pages when customEnabled is false, or when isSwan is true and tabType is not 1;
        // otherwise three, one per title. Example: isSwan true, tabType 0, customEnabled true
        // gives 2, so the TYPE_SYSTEM pair is never requested.
        return (feature.isSwan() && this.tabType != 1) || !this.customEnabled ? 2 : this.titles.size();
    }


    @Override
    @NotNull
    public Fragment getItem(int position) {
        // The factory makes a new fragment on each request, and the stored bundle for that
        // position is then attached to it.
        Fragment fragment = (TagTypesFragment) ((Function0) this.pages.get(position).getFirst()).invoke();
        fragment.setArguments((Bundle) this.pages.get(position).getSecond());
        return fragment;
    }


    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }
}
