/*
 * Adapts a RecyclerView ListAdapter, which diffs submitted lists with the given ItemCallback, by
 * handing view-type lookup, holder creation and binding to an AdapterDelegateImpl. The item
 * overloads pass the callbacks for one kind of row on to the delegate: a predicate on the item, an
 * optional holder factory, a bind callback, and optional payload and after-bind callbacks. The
 * constructor gives the delegate this adapter's getItem, so the delegate reads rows from the list
 * the ListAdapter currently holds.
 */
package com.syvonix.finochat.components.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class BaseListAdapter<D> extends ListAdapter<D, RecyclerView.ViewHolder> implements AdapterDelegate<D> {

    /**
     * Receives every call that decides row types, creates holders or binds rows, so this class
     * keeps no per-row state of its own.
     */
    private final AdapterDelegateImpl<D> delegate;

    public BaseListAdapter(@NotNull DiffUtil.ItemCallback<D> diffCallback, @NotNull AdapterDelegateImpl<D> delegate) {
        // super must be the first statement, so the null checks below run only after ListAdapter
        // has already taken diffCallback.
        super(diffCallback);
        Intrinsics.checkParameterIsNotNull(diffCallback, "diffCallback");
        Intrinsics.checkParameterIsNotNull(delegate, "delegate");
        this.delegate = delegate;
        // The delegate reads items through this adapter's getItem
        this.delegate.setGetItem(this::getItem);
    }

    /**
     * Creates a private delegate, so rows are configured only through this adapter's item
     * overloads.
     */
    public BaseListAdapter(@NotNull DiffUtil.ItemCallback<D> diffCallback) {
        this(diffCallback, new AdapterDelegateImpl<D>());
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView later passes this same value to onCreateViewHolder as itemType.
        return delegate.getItemViewType(position);
    }

    /**
     * Overload with an explicit integer view type and a factory that turns a View into a VH. The
     * bind callbacks then receive that VH.
     */
    @Override
    public <VH extends RecyclerView.ViewHolder> void item(int itemType, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayload, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onBindAfter, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        delegate.item(itemType, holder, onBind, onBindPayload, onBindAfter, type);
    }

    /**
     * Same as above but without a holder factory, so the callbacks get a plain RecyclerView.ViewHolder.
     */
    @Override
    public void item(int itemType, @NotNull Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super RecyclerView.ViewHolder, Object, ? super D, ? super Integer, Unit> onBindPayload, @Nullable Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBindAfter, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        delegate.item(itemType, onBind, onBindPayload, onBindAfter, type);
    }

    /**
     * Overload that takes a function building the row View from the parent ViewGroup in place of
     * an integer view type.
     */
    @Override
    public <VH extends RecyclerView.ViewHolder> void item(@NotNull Function1<? super ViewGroup, ? extends View> itemView, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayload, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onBindAfter, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        delegate.item(itemView, holder, onBind, onBindPayload, onBindAfter, type);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        delegate.onBindViewHolder(holder, position);
    }

    /**
     * RecyclerView calls this overload when a change carries payloads, and an empty list means a
     * full rebind. Both arguments reach the delegate unchanged.
     */
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position, @NotNull List<Object> payloads) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(payloads, "payloads");
        delegate.onBindViewHolder(holder, position, payloads);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int itemType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return delegate.onCreateViewHolder(parent, itemType);
    }
}
