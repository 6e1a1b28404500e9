/*
 * A tab cell that inflates its own layout and shows an icon, a title and a badge count. The
 * constructor reads two drawables, a title and a selected flag from the TabItemView styleable
 * attributes. setItemSelected then picks the icon and colors for the current state, setTitle fills
 * the label, and setBadgeCount forwards the count to the badge view. Each setter looks its child
 * view up by id, so the layout has to be inflated before any of them runs.
 */
package com.syvonix.finochatapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.components.graphics.DrawableKt;
import com.syvonix.finochatapp.R;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.BadgeView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TabItemView extends RelativeLayout {

    private Drawable selectedImageRes;
    private Drawable unSelectedImageRes;

    @Nullable private String title;
    private boolean isItemSelected;
    private int badgeCount;

    public TabItemView(@NotNull Context context) {
        this(context, null, 0);
    }

    public TabItemView(@NotNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItemView(@NotNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.item_tab, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
        // Both drawables are read before setItemSelected, which chooses between them; reading them
        // later would leave the icon unset until the next setItemSelected call.
        selectedImageRes = typedArray.getDrawable(1);
        unSelectedImageRes = typedArray.getDrawable(3);
        setTitle(typedArray.getString(2));
        setItemSelected(typedArray.getBoolean(0, false));
        // Recycled only after all four values are read, since the array must not be used once
        // recycled.
        typedArray.recycle();
    }

    // Default-argument constructor: bit 2 defaults attrs, bit 4 defaults defStyle.
    public TabItemView(Context context, AttributeSet attrs, int defStyle, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 6 clears both and gives this(context, null, 0), while mask 0 passes
        // attrs and defStyle through unchanged.
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyle);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        // getBadgeCount returns this stored value, not one read back from the badge view.
        this.badgeCount = badgeCount;
        BadgeView badgeView = findViewById(R.id.badge_function);
        badgeView.setNumber(this.badgeCount);
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public boolean isItemSelected() {
        return isItemSelected;
    }

    public void setItemSelected(boolean isSelected) {
        this.isItemSelected = isSelected;
        ImageView imageView = findViewById(R.id.iv_tab);
        Drawable drawableImg = isItemSelected ? selectedImageRes : unSelectedImageRes;
        // Only the selected icon is tinted, with the theme's TP_color_normal. With a missing
        // drawable the tint is skipped and setImageDrawable clears the icon.
        if (isItemSelected && drawableImg != null) {
            DrawableKt.tint(drawableImg, ResourceKt.attrColor(getContext(), R.attr.TP_color_normal));
        }
        imageView.setImageDrawable(drawableImg);
        ((TextView) findViewById(R.id.tv_tab)).setTextColor(isItemSelected ? ResourceKt.attrColor(getContext(), R.attr.TP_color_normal) : Color.parseColor("#333333"));
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        TextView tvTab = findViewById(R.id.tv_tab);
        tvTab.setText(title);
    }
}
