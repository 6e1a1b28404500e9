/*
 * A FrameLayout row that inflates item_file_choose into itself and shows an icon, a name and a
 * check mark. The main constructor inflates the layout first, then reads the initial icon, text
 * and checked state from XML attributes and applies them through the same setters that callers
 * use. The setters look up child views through a per-view cache, so repeated updates skip repeated
 * findViewById walks. The shorter constructors fill in defaults through the mask constructor.
 */
package com.syvonix.finochat.netdisk.shareddisk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.netdisk.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GroupFileItemView extends FrameLayout {
    /**
     * Created on first lookup and maps a view id to its child view.
     */
    private HashMap _$_findViewCache;
    @Nullable
    private Drawable icon;
    @Nullable
    private String text;

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    @Nullable
    public final String getText() {
        return this.text;
    }

    /**
     * Stores the drawable and shows it at once; null clears the image.
     */
    public final void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        ((ImageView) findCachedView(R.id.iv_icon)).setImageDrawable(icon);
    }

    /**
     * Keeps the text and pushes it to the name label; the label lookup throws if tv_name is absent
     * from the layout.
     */
    public final void setText(@Nullable String text) {
        this.text = text;
        TextView view = (TextView) findCachedView(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(view, "tv_name");
        view.setText(text);
    }

    /**
     * The checked state is not stored, only shown. GONE also removes the mark from layout
     * measurement.
     */
    public final void setChecked(boolean checked) {
        View view = (ImageView) findCachedView(R.id.iv_check);
        Intrinsics.checkExpressionValueIsNotNull(view, "iv_check");
        view.setVisibility(checked ? VISIBLE : GONE);
    }

    public GroupFileItemView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Must come before the setters below, because they look up children that exist only after
        // inflation.
        View.inflate(context, R.layout.item_file_choose, this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GroupFileItemView);
        setIcon(array.getDrawable(R.styleable.GroupFileItemView_gfiv_icon));
        setText(array.getString(R.styleable.GroupFileItemView_gfiv_text));
        // An absent checked attribute gives false, so the mark starts hidden; an absent icon or
        // text gives null.
        setChecked(array.getBoolean(R.styleable.GroupFileItemView_gfiv_checked, false));
        // The TypedArray is returned to the system after reading and must not be used after this.
        array.recycle();
    }

    // Bit 2 of mask defaults attrs to null, bit 4 defaults defStyleAttr to 0.
    public GroupFileItemView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public GroupFileItemView(@NotNull Context context) {
        // Mask 6 is bits 2 and 4, so both attrs and defStyleAttr take their defaults of null and
        // 0.
        this(context, null, 0, 6, null);
    }



    public GroupFileItemView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 keeps the given attrs and defaults only defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }



    /**
     * Returns the cached child if one is present; otherwise it searches the hierarchy and caches
     * the result. A missing view is cached as null and searched for again on the next call.
     */
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }



}
