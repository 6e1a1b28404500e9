/*
 * Applies the chat theme styles to Android contexts and works out which theme is active.
 * getThemeMap builds an ordered name-to-style map from the licence's theme feature flag, the SDK
 * options and a built-in set. getCurrentTheme picks one entry from that map using the saved
 * preference. apply layers the base, font-size and chosen theme styles onto a context's theme once
 * per live context, and records styled contexts in a shared static list of weak references so they
 * can still be collected.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.content.res.Resources;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class ThemeKit {

    /**
     * Six font-size styles indexed by the font-style preference, so that value must lie in 0..5 or
     * get throws IndexOutOfBoundsException.
     */
    @NotNull
    private static final List<Integer> fontStyles;
    private static final Map<String, Integer> defaultThemeMap;
    /**
     * Contexts already styled by apply, held weakly so that tracking them does not keep them
     * alive.
     */
    private static final List<WeakReference<Context>> contexts;
    public static final ThemeKit INSTANCE = new ThemeKit();

    private ThemeKit() {
    }

    public final void apply(@NotNull Context context) {
        // Drop references whose context has already been collected
        CollectionsKt.removeAll(contexts, reference -> reference.get() == null);
        List<Context> curContexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(contexts, 10));
        for (WeakReference<Context> reference : contexts) {
            curContexts.add(reference.get());
        }

        // Each context is styled only once; later calls for a context that is already tracked do
        // nothing.
        if (!curContexts.contains(context)) {
            // Order matters: the base style is applied without force, then font size and theme are
            // forced on top, so their attributes override the base.
            context.getTheme().applyStyle(R.style.InternalDefault, false);
            context.getTheme().applyStyle(((Number)fontStyles.get(Preferences.INSTANCE.getFontStyle())).intValue(), true);
            Resources.Theme theme = context.getTheme();
            Integer themeStyle = this.getThemeMap().get(this.getCurrentTheme());
            theme.applyStyle(themeStyle.intValue(), true);
            contexts.add(new WeakReference<>(context));
        }

    }

    @NotNull
    public final String getCurrentTheme() {
        Map<String, Integer> themeMap = this.getThemeMap();
        // This is the first key in insertion order: the custom theme when one is configured,
        // otherwise the first entry of the option or built-in map. An empty map makes first throw.
        String defaultTheme = (String)CollectionsKt.first(themeMap.keySet());
        String currentThemeKey = Preferences.INSTANCE.getCurrentThemeKey();
        // An empty saved key counts as unset and falls back to the default.
        boolean hasThemeKey = currentThemeKey.length() > 0;
        if (!hasThemeKey) {
            currentThemeKey = null;
        }

        if (currentThemeKey == null) {
            currentThemeKey = defaultTheme;
        }

        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();

        // With the theme feature off, or with a saved key that is no longer in the map, the
        // default is returned.
        return licenseService.getFeature().isTheme() && themeMap.containsKey(currentThemeKey) ? currentThemeKey : defaultTheme;
    }

    @NotNull
    public final List<Integer> getFontStyles() {
        return fontStyles;
    }

    @NotNull
    public final Map<String, Integer> getThemeMap() {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        boolean themeEnabled = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isTheme();
        if (themeEnabled) {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            FinoChatOption options = serviceFactory.getOptions();
            int themeId = options.getThemeId();
            // A zero theme id means there is no custom theme; any other id is inserted first, so
            // it becomes the default. For example, with the feature on, a non-zero id and a null
            // option map, the result is the custom entry followed by the three built-in ones.
            if (themeId != 0) {
                serviceFactory = ServiceFactory.getInstance();
                options = serviceFactory.getOptions();
                int customThemeId = options.getThemeId();
                map.put("自定义", customThemeId);
            }
        }

        themeEnabled = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isTheme();
        Map<String, Integer> themeMap;
        if (themeEnabled) {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            FinoChatOption options = serviceFactory.getOptions();
            Map<String, Integer> optionThemeMap = options.getThemeMap();
            if (null == optionThemeMap) {
                themeMap = defaultThemeMap;
            } else {
                serviceFactory = ServiceFactory.getInstance();
                options = serviceFactory.getOptions();
                themeMap = options.getThemeMap();
            }
        } else {
            themeMap = defaultThemeMap;
        }

        // A duplicate key in themeMap overwrites the custom entry's value but keeps its first
        // position.
        map.putAll(themeMap);

        return map;
    }

    static {
        contexts = new ArrayList<>();
        defaultThemeMap = MapsKt.mutableMapOf(TuplesKt.to("蓝色", R.style.Theme_White), TuplesKt.to("红色", R.style.Theme_Red), TuplesKt.to("深蓝", R.style.Theme_Blue));
        fontStyles = CollectionsKt.listOf(new Integer[]{R.style.FontSize_1, R.style.FontSize_2, R.style.FontSize_3, R.style.FontSize_4, R.style.FontSize_5, R.style.FontSize_6});
    }
}
