/*
 * RecyclerView adapter for the "more" menu. It owns a mutable item list, created on first access,
 * which setMenus refills and which onBindViewHolder and getItemCount read by position. Every view
 * holder it creates gets the same click callback, so a tap on any row reports that row's
 * MoreMenuItem to the function passed to the constructor.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.lib.applet.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuViewHolder> {

    private final Context context;
    private final Function1<MoreMenuItem, Unit> onMenuItemClicked;
    /**
     * The Kotlin lazy delegate runs MenusFactory once per adapter, so each adapter gets its own
     * ArrayList even though the factory is a shared singleton.
     */
    private final Lazy menus$delegate = LazyKt.lazy(MenusFactory.INSTANCE);

    public MoreMenuAdapter(@NotNull Context context, @NotNull Function1<? super MoreMenuItem, Unit> onMenuItemClicked) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onMenuItemClicked, "onMenuItemClicked");
        this.context = context;
        this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>) onMenuItemClicked;
    }

    private final List<MoreMenuItem> getMenus() {
        Lazy mapDelegate = menus$delegate;
        return (List) mapDelegate.getValue();
    }

    @NotNull
    @Override
    public MoreMenuViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflating with a null parent means the item root's layout_* attributes are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.fin_applet_item_more_menu, null);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(cont…let_item_more_menu, null)");
        Function1<MoreMenuItem, Unit> listener = onMenuItemClicked;
        return new MoreMenuViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(@NotNull MoreMenuViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(getMenus().get(position));
    }

    @Override
    public int getItemCount() {
        return getMenus().size();
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list are not
     * seen. An empty argument leaves zero rows, and notifyDataSetChanged redraws every row.
     */
    public final void setMenus(@NotNull List<MoreMenuItem> menus) {
        Intrinsics.checkParameterIsNotNull(menus, "menus");
        List<MoreMenuItem> list = getMenus();
        list.clear();
        list.addAll(menus);
        notifyDataSetChanged();
    }
}
