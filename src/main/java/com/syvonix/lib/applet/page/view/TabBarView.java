/*
 * Builds a bottom or top tab bar as a vertical LinearLayout: a 1 px divider line, a horizontal row
 * of TabItemView2 children and, for top bars, a second divider below the row. Tabs come either
 * from an AppConfig or from explicit arguments, and both paths end in setupTabs. Tapping a tab
 * passes its page path to the registered OnSwitchTabListener. selectTab, setTabBadge and
 * updateTabWidths change the existing children afterwards. With a null or empty item list nothing
 * is built and tabContainer stays null.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.display.ContextUtils;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.ColorUtils;

import java.util.List;

public class TabBarView extends LinearLayout {


    public interface OnSwitchTabListener {

        void onSwitchTab(String pagePath);

    }

    private LinearLayout tabContainer;
    private OnSwitchTabListener switchTabListener;

    public TabBarView(Context context, AppConfig appConfig) {
        super(context);
        initTabs(context, appConfig);
    }

    public TabBarView(Context context, boolean top, String color, String bgColor, List<TabItemInfo> items, String resBasePath) {
        super(context);
        setupTabs(context, top, color, bgColor, items, resBasePath);
    }

    private void initTabs(Context context, AppConfig appConfig) {
        setupTabs(context, appConfig.isTabBarTop(), appConfig.getTabBarBorderColor(),
                appConfig.getTabBarBackgroundColor(), appConfig.getTabItems(), appConfig.getResBasePath(context));
    }

    /**
     * "black" and "white" map to hex codes. Null, or any other value that does not start with "#",
     * falls back to #f8f8f8, and a "#" value passes through unchanged. The color argument is used
     * only for the divider lines.
     */
    private void setupTabs(Context context, boolean top, String color, String bgColor, List<TabItemInfo> items, String resBasePath) {
        setOrientation(VERTICAL);

        if (bgColor != null) {
            if ("black".equals(bgColor)) {
                bgColor = "#000000";
            } else if ("white".equals(bgColor)) {
                bgColor = "#ffffff";
            } else if (!bgColor.startsWith("#")) {
                bgColor = "#f8f8f8";
            }
        } else {
            bgColor = "#f8f8f8";
        }

        if (items != null && !items.isEmpty()) {
            this.setBackgroundColor(ColorUtils.parseColor(bgColor));
            View line = new View(context);
            line.setBackgroundColor(ColorUtils.parseColor(color));
            addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabContainer = new LinearLayout(context);
            tabContainer.setOrientation(HORIZONTAL);

            // Each tab gets an equal share of the screen width, and the remainder is split into
            // side padding. Example: 1080 px and 7 tabs give 154 px each (1078 px in total) and a
            // remainder of 2, so 1 px of padding on each side.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int num = items.size();
            int width = dm.widthPixels / num;
            int padding = dm.widthPixels % num;
            padding = padding / 2;
            tabContainer.setPadding(padding, 0, padding, 0);

            addView(tabContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int i = 0; i < num; i++) {
                TabItemInfo item = items.get(i);
                TabItemView2 tab = new TabItemView2(context, resBasePath);
                tab.bindInfo(top, item);
                // The listener field is read on each click, so a listener set after construction
                // still receives taps.
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabItemView2 tab = (TabItemView2) v;
                        String pagePath = tab.getPagePath();
                        if (switchTabListener != null) {
                            switchTabListener.onSwitchTab(pagePath);
                        }
                    }
                });
                tabContainer.addView(tab, new LinearLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (top) {
                View topLine = new View(context);
                topLine.setBackgroundColor(ColorUtils.parseColor(color));
                addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    // 更新各个tab的宽度
    public void updateTabWidths(int navigationStyle) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int tabCount = this.tabContainer.getChildCount();
        int screenWidth = dm.widthPixels;

        // Uses the same split as setupTabs, but navigationStyle 2 first adds the status bar height
        // to the width. For example, 1080 px plus 63 px over 3 tabs gives 381 px each and no
        // padding.
        if (navigationStyle == 2) {
            // navigationStyle==2时，宽度加上状态栏高度
            screenWidth += ContextUtils.getStatusBarHeightInPixel(this.getContext());
        }

        int tabItemWidth = screenWidth / tabCount;
        int padding = screenWidth % tabCount;
        padding = padding / 2;
        tabContainer.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < tabCount; i++) {
            TabItemView2 tabItemView = (TabItemView2) this.tabContainer.getChildAt(i);
            LinearLayout.LayoutParams tabItemParams = (LinearLayout.LayoutParams) tabItemView.getLayoutParams();
            tabItemParams.width = tabItemWidth;
            tabItemView.setLayoutParams(tabItemParams);
        }
    }

    /**
     * An out-of-range index makes getChildAt return null, and a bar built without items has no
     * container; both cases return without effect.
     */
    public void setTabBadge(int index, String text) {
        if (tabContainer == null) {
            return;
        }
        final TabItemView2 tabItem = (TabItemView2) tabContainer.getChildAt(index);
        if (tabItem == null) {
            return;
        }

        tabItem.setBadge(text);
    }

    /**
     * Each tab whose path equals pagePath is selected and every other tab is deselected; through
     * TabItemView2.setSelected this also redraws each tab's color and icon.
     */
    public void selectTab(String pagePath) {
        int num = tabContainer.getChildCount();
        for (int i = 0; i < num; i++) {
            TabItemView2 tabItem = (TabItemView2) tabContainer.getChildAt(i);
            if (TextUtils.equals(pagePath, tabItem.getPagePath())) {
                tabItem.setSelected(true);
            } else {
                tabItem.setSelected(false);
            }
        }
    }

    public void setOnSwitchTabListener(OnSwitchTabListener tabListener) {
        switchTabListener = tabListener;
    }
}
