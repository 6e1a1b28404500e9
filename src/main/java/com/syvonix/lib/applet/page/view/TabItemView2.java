/*
 * Renders one tab: an inflated layout with an icon, a name and a badge, styled from a TabItemInfo.
 * bindInfo must run first to store the info and set the margins. setSelected then does the
 * drawing: it picks the normal or selected color and icon, turns CSS-style rgb() or rgba() strings
 * into hex, and loads the icon through ImageLoader from iconBasePath plus the item's path. Until
 * bindInfo is called, setSelected draws nothing and getPagePath returns an empty string.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.modules.imageloader.ImageLoadCallback;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.widget.BadgeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.anko.DimensionsKt;

public class TabItemView2 extends LinearLayout {

    private TabItemInfo info;
    private ImageView icon;
    private TextView nameView;
    private BadgeView badgeView;
    private String iconBasePath;

    public TabItemView2(Context context, String iconBasePath) {
        super(context);
        initView(context);
        // Stored after inflation; it is only read later, in setSelected.
        this.iconBasePath = iconBasePath;
    }

    /**
     * Converts "rgb(r, g, b)" to #rrggbb; for example, "rgb(255, 0, 128)" gives "#ff0080". Spaces
     * are allowed before the parenthesis, after each comma and before the closing parenthesis, but
     * not before a comma. A string that does not match yields #f8f8f8.
     */
    private String rgbToHex(String rgb) {
        String color = "#f8f8f8";
        Pattern p = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher m = p.matcher(rgb);
        boolean flag = m.matches();
        if (flag) {
            int r = Integer.parseInt(m.group(1));
            int g = Integer.parseInt(m.group(2));
            int b = Integer.parseInt(m.group(3));
            color = String.format("#%02x%02x%02x", r, g, b);
        }
        return color;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        View.inflate(context, R.layout.fin_applet_tab_item, this);
        icon = findViewById(R.id.item_icon);
        nameView = findViewById(R.id.item_name);
        badgeView = findViewById(R.id.item_badge);
    }

    /**
     * Works like rgbToHex, with a fourth number written last: "rgba(0, 0, 0, 128)" gives
     * "#00000080". The alpha must be an integer, so "0.5" does not match and the fallback #f8f8f8
     * is returned.
     */
    private String rgbaToHex(String rgba) {
        String color = "#f8f8f8";
        Pattern p = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher m = p.matcher(rgba);
        boolean flag = m.matches();
        if (flag) {
            int r = Integer.parseInt(m.group(1));
            int g = Integer.parseInt(m.group(2));
            int b = Integer.parseInt(m.group(3));
            int a = Integer.parseInt(m.group(4));
            color = String.format("#%02x%02x%02x%02x", r, g, b, a);
        }
        return color;
    }

    /**
     * Top bars use the larger padding and text size and hide the icon; bottom bars use the smaller
     * ones and show it. The text size is set in raw pixels because getDimensionPixelSize already
     * resolves the dimension to pixels.
     */
    private void setTop(boolean top) {
        int padding;
        int textSize;
        if (top) {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_l);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_l);
            icon.setVisibility(GONE);
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_s);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_s);
            icon.setVisibility(VISIBLE);
        }
        setPadding(0, padding, 0, padding);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * setTop runs first, but its icon visibility is then overridden. With neither path set, the
     * icon is hidden and the name gets 10 dp above and below. Otherwise the icon is shown and the
     * name gets 5 dp above and none below, so a top bar with icon paths still shows icons.
     */
    public void bindInfo(boolean top, TabItemInfo info) {
        setTop(top);
        this.info = info;

        int iconMarginTop;
        int nameMarginBottom;
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        if (TextUtils.isEmpty(this.info.iconPath) && TextUtils.isEmpty(this.info.selectedIconPath)) {
            icon.setVisibility(GONE);
            iconMarginTop = DimensionsKt.dip(this, 10);
            nameMarginBottom = DimensionsKt.dip(this, 10);
        } else {
            icon.setVisibility(VISIBLE);
            iconMarginTop = DimensionsKt.dip(this, 5);
            nameMarginBottom = DimensionsKt.dip(this, 0);
        }

        nameParams.topMargin = iconMarginTop;
        nameParams.bottomMargin = nameMarginBottom;
    }

    public TabItemInfo getInfo() {
        return info;
    }

    public String getPagePath() {
        String path = "";
        if (info != null) {
            path = info.pagePath;
        }
        return path;
    }

    void setBadge(String text) {
        badgeView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call runs before the info check, so the selected state is kept even when there
        // is nothing to draw.
        super.setSelected(selected);
        if (info == null) {
            return;
        }

        String color;
        String iconPath;
        if (selected) {
            color = info.selectedColor;
            iconPath = info.selectedIconPath;
        } else {
            color = info.color;
            iconPath = info.iconPath;
        }

        // The "rgba" check must come before "rgb", because every rgba string also starts with
        // "rgb". An empty color falls back to #676767.
        if (color.startsWith("rgba")) {
            color = rgbaToHex(color);
        } else if (color.startsWith("rgb")) {
            color = rgbToHex(color);
        }
        if (TextUtils.isEmpty(color)) {
            color = "#676767";
        }
        nameView.setTextColor(ColorUtils.parseColor(color));
        nameView.setText(info.text);

        // Icons load only while the icon view is visible, as bindInfo decided. The special path
        // value uses a bundled drawable; every other path is prefixed with iconBasePath and loaded
        // through ImageLoader.
        if (icon.getVisibility() == VISIBLE) {
            if ("fin_applet_default_icon_path".equals(iconPath)) {
                icon.setImageResource(R.drawable.fin_applet_more_menu_item_back_to_home);
            } else {
                iconPath = this.iconBasePath + iconPath;
                ImageLoader.Companion.getInstance(getContext()).load(iconPath,
                        new ImageLoadCallback() {

                            private void showIcon(Bitmap bitmap) {
                                icon.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadSuccess(final Bitmap bitmap) {
                                // The bitmap is applied through icon.post, so the view is changed
                                // on its UI thread whichever thread delivers the callback.
                                icon.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showIcon(bitmap);
                                    }
                                });
                            }

                            // A failed load leaves whatever image the icon already shows.
                            @Override
                            public void onLoadFailure() {
                            }
                        });
            }
        }
    }
}
