/*
 * Settings-style row that inflates a fixed layout into itself and mirrors each property into one
 * of its child views. The constructor reads the XML attributes and routes every value through the
 * public setters, so XML and code share one path. Each setter stores the value in a field and
 * immediately updates tvTitle, tvContent, ivIcon or the divider. The getters for icon, title,
 * content, colors and flags return the stored fields, not what the child views currently show.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CommonItemView extends RelativeLayout {
    private Drawable icon;
    private String title;
    private String content;

    private int commonTitleTextColor;
    private int contentTextColor;
    private boolean showArrow;
    private boolean showDivider = true;

    public CommonItemView(@NotNull Context context) {
        this(context, null);
    }

    public CommonItemView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // This must run before the attributes are applied, because every setter below looks up a
        // child view by id and would otherwise find nothing.
        inflate(context, R.layout.view_common_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);

        setIcon(typedArray.getDrawable(R.styleable.CommonItemView_civ_icon));
        setTitle(typedArray.getString(R.styleable.CommonItemView_civ_titleText));
        setContent(typedArray.getString(R.styleable.CommonItemView_civ_contentText));

        // Both text colors default to #333333, a dark grey, when the attribute is not set.
        setCommonTitleTextColor(typedArray.getColor(R.styleable.CommonItemView_civ_commonTitleTextColor, Color.parseColor("#333333")));
        setContentTextColor(typedArray.getColor(R.styleable.CommonItemView_civ_contentTextColor, Color.parseColor("#333333")));

        setShowArrow(typedArray.getBoolean(R.styleable.CommonItemView_civ_showArrow, false));
        // The attribute default of true matches the field initializer, so an item with no
        // civ_showDivider shows its divider.
        setShowDivider(typedArray.getBoolean(R.styleable.CommonItemView_civ_showDivider, true));

        typedArray.recycle();

        // This is set after inflation and attributes, so it replaces any background given in XML.
        setBackgroundResource(R.drawable.selector_click);
    }

    public final int getCommonTitleTextColor() {
        return commonTitleTextColor;
    }

    @Nullable
    public final String getContent() {
        return content;
    }

    public final int getContentTextColor() {
        return contentTextColor;
    }

    @NotNull
    public final TextView getContentView() {
        Object findViewById = findViewById(R.id.tvContent);
        // Throws NullPointerException if the inflated layout has no tvContent, rather than
        // returning null.
        if (findViewById == null) {
            Intrinsics.throwNpe();
        }

        return (TextView)findViewById;
    }

    @Nullable
    public final Drawable getIcon() {
        return icon;
    }

    public final boolean getShowArrow() {
        return showArrow;
    }

    public final boolean getShowDivider() {
        return showDivider;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final TextView getTitleView() {
        Object findViewById = findViewById(R.id.tvTitle);
        if (findViewById == null) {
            Intrinsics.throwNpe();
        }

        return (TextView)findViewById;
    }

    /**
     * The lookup is cast without a null check, so a layout lacking tvTitle fails here with
     * NullPointerException; the same holds for setContentTextColor, setIcon and setShowArrow with
     * their views.
     */
    public final void setCommonTitleTextColor(int color) {
        commonTitleTextColor = color;
        ((TextView)findViewById(com.syvonix.finochat.sdkcommon.R.id.tvTitle)).setTextColor(color);
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
        TextView tvContent = (TextView)findViewById(com.syvonix.finochat.sdkcommon.R.id.tvContent);
        Intrinsics.checkExpressionValueIsNotNull(tvContent, "tvContent");
        tvContent.setText(content);
    }

    public final void setContentTextColor(int color) {
        contentTextColor = color;
        ((TextView)findViewById(com.syvonix.finochat.sdkcommon.R.id.tvContent)).setTextColor(color);
    }

    public final void setIcon(@Nullable Drawable drawable) {
        icon = drawable;
        ((ImageView)findViewById(com.syvonix.finochat.sdkcommon.R.id.ivIcon)).setImageDrawable(drawable);
    }

    /**
     * Puts arrow_more as the right-hand compound drawable of tvContent, so the arrow sits after
     * the content text; false passes 0, which clears it. Any left, top or bottom compound
     * drawables on tvContent are cleared as well.
     */
    public final void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        ((TextView)findViewById(com.syvonix.finochat.sdkcommon.R.id.tvContent)).setCompoundDrawablesWithIntrinsicBounds(0, 0, showArrow ?com.syvonix.finochat.sdkcommon.R.drawable.arrow_more : 0, 0);
    }

    public final void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        View divider = findViewById(com.syvonix.finochat.sdkcommon.R.id.divider);
        Intrinsics.checkExpressionValueIsNotNull(divider, "divider");
        // GONE rather than INVISIBLE is used, so a hidden divider frees its space in the row.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
        TextView tvTitle = (TextView)findViewById(com.syvonix.finochat.sdkcommon.R.id.tvTitle);
        Intrinsics.checkExpressionValueIsNotNull(tvTitle, "tvTitle");
        tvTitle.setText(title);
    }

    @NotNull
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        ViewGroup.LayoutParams params = super.generateDefaultLayoutParams();
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        params.height = DimensionsKt.dip(context, 44);
        Intrinsics.checkExpressionValueIsNotNull(params, "param");
        return params;
    }
}
