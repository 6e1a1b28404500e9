/*
 * Supplies a menu action view that shows an icon with a numeric badge and forwards taps to a
 * replaceable callback. onCreateActionView inflates the layout, squares it to the action bar
 * height and caches the icon and badge views. Until it runs, both fields are null, so setIcon and
 * setBadge do nothing.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.utility.views.BadgeView;

import androidx.core.view.ActionProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class BadgeActionProvider extends ActionProvider {
    @Nullable
    private Function0<Unit> onClick;

    private BadgeView badge;

    private ImageView icon;

    public BadgeActionProvider(@NotNull Context ctx) {
        super(ctx);
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
    }

    @Nullable
    public final Function0<Unit> getOnClick() {
        return onClick;
    }

    @NotNull
    @Override
    public View onCreateActionView() {
        // With a null root, the layout's own root size is dropped, which is why explicit square
        // params are set below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_badge_provider, null, false);
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        int size = ContextKt.getActionBarSize(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
        view.setLayoutParams(layoutParams);
        icon = view.findViewById(R.id.iv_menu);
        badge = view.findViewById(R.id.badge);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at tap time rather than captured here, so a later
                // setOnClick, including one passing null, applies to the existing view.
                Function0<Unit> unitFunction0 = getOnClick();
                if (unitFunction0 != null) {
                    unitFunction0.invoke();
                }
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return view;
    }

    public final void setBadge(int number) {
        // The badge is null before the action view is created, so a number set then is lost and is
        // not applied later.
        if (badge != null) {
            badge.setNumber(number);
        }
    }

    public final void setIcon(int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public final void setOnClick(@Nullable Function0<Unit> onClick) {
        this.onClick = onClick;
    }
}
