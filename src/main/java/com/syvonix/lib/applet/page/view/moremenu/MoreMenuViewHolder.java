/*
 * Holds one menu row. The root, icon container, icon and title views are looked up once when the
 * holder is created, and bind fills them from a MoreMenuItem. bind also wires the row's click to
 * the shared callback, and dims and disables rows whose item is not enabled.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.lib.applet.R;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MoreMenuViewHolder extends RecyclerView.ViewHolder {

    private final Function1<MoreMenuItem, Unit> onMenuItemClicked;
    private final FrameLayout rootLayout;
    private final RelativeLayout iconLayout;
    private final ImageView iconView;
    private final TextView titleView;

    public MoreMenuViewHolder(@NotNull View itemView, @NotNull Function1<? super MoreMenuItem, Unit> onMenuItemClicked) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Intrinsics.checkParameterIsNotNull(onMenuItemClicked, "onMenuItemClicked");
        this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>) onMenuItemClicked;
        this.rootLayout = (FrameLayout) itemView.findViewById(R.id.flRoot);
        this.iconLayout = (RelativeLayout) itemView.findViewById(R.id.rlIcon);
        this.iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
    }

    public final void bind(@NotNull final MoreMenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "menuItem");

        itemView.getContext();

        iconView.setImageResource(menuItem.getIcon());
        titleView.setText(menuItem.getTitle());

        // A new listener is set on every bind because holders are recycled. It captures this
        // menuItem, so a tap reports the item most recently bound to the row.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onMenuItemClicked.invoke(menuItem);
            }
        });

        // Both branches set the enabled flag and alpha explicitly, so a recycled holder never
        // keeps the state of an earlier item. A disabled root does not deliver clicks.
        final boolean enabled;
        if (menuItem.isEnable()) {
            rootLayout.setEnabled(true);
            rootLayout.setAlpha(1.0F);
            enabled = true;
        } else {
            rootLayout.setEnabled(false);
            rootLayout.setAlpha(0.56F);
            enabled = false;
        }
        // setEnabled does not cascade to child views, so the icon container gets the root's flag
        // separately.
        iconLayout.setEnabled(enabled);
    }
}
