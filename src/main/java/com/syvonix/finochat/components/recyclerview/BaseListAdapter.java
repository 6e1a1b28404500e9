package com.syvonix.finochat.components.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.h_2;
import androidx.recyclerview.widget.o_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e0.c.b;
import r.e0.c.d;
import r.e0.c.e;
import r.e0.d.l_2;
import r.v_2;

/**
 * List adapter that hands view types, holder creation and binding to an AdapterDelegateImpl; item
 * types are registered through the item overloads.
 */
public final class BaseListAdapter<D> extends o_2<D, RecyclerView.c0> implements AdapterDelegate<D> {

    private final AdapterDelegateImpl<D> delegate;

    /**
     * The delegate is linked to this adapter at construction so it can read this adapter's items.
     */
    public BaseListAdapter(@NotNull h_2.d<D> diffCallback, @NotNull AdapterDelegateImpl<D> delegate) {
        super(diffCallback);
        l_2.b(diffCallback, "diffCallback");
        l_2.b(delegate, "delegate");
        this.delegate = delegate;
        // The delegate reads items through this adapter's getItem
        this.delegate.setGetItem(this::getItem);
    }

    /**
     * Each adapter built this way gets its own new delegate.
     */
    public BaseListAdapter(@NotNull h_2.d<D> diffCallback) {
        this(diffCallback, new AdapterDelegateImpl<D>());
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    /**
     * Registers itemType for items the type predicate accepts; holder wraps the view, and
     * onBindPayload and onBindAfter may be null.
     */
    @Override
    public <VH extends RecyclerView.c0> void item(int itemType, @NotNull b<? super View, ? extends VH> holder, @NotNull d<? super VH, ? super D, ? super Integer, v_2> onBind, @Nullable e<? super VH, Object, ? super D, ? super Integer, v_2> onBindPayload, @Nullable d<? super VH, ? super D, ? super Integer, v_2> onBindAfter, @NotNull b<? super D, Boolean> type) {
        l_2.b(holder, "holder");
        l_2.b(onBind, "onBind");
        l_2.b(type, "type");
        delegate.item(itemType, holder, onBind, onBindPayload, onBindAfter, type);
    }

    /**
     * Same as above but without a holder factory, so the callbacks get a plain RecyclerView.c0.
     */
    @Override
    public void item(int itemType, @NotNull d<? super RecyclerView.c0, ? super D, ? super Integer, v_2> onBind, @Nullable e<? super RecyclerView.c0, Object, ? super D, ? super Integer, v_2> onBindPayload, @Nullable d<? super RecyclerView.c0, ? super D, ? super Integer, v_2> onBindAfter, @NotNull b<? super D, Boolean> type) {
        l_2.b(onBind, "onBind");
        l_2.b(type, "type");
        delegate.item(itemType, onBind, onBindPayload, onBindAfter, type);
    }

    /**
     * This overload takes no item type id; itemView builds the row view from the parent.
     */
    @Override
    public <VH extends RecyclerView.c0> void item(@NotNull b<? super ViewGroup, ? extends View> itemView, @NotNull b<? super View, ? extends VH> holder, @NotNull d<? super VH, ? super D, ? super Integer, v_2> onBind, @Nullable e<? super VH, Object, ? super D, ? super Integer, v_2> onBindPayload, @Nullable d<? super VH, ? super D, ? super Integer, v_2> onBindAfter, @NotNull b<? super D, Boolean> type) {
        l_2.b(itemView, "itemView");
        l_2.b(holder, "holder");
        l_2.b(onBind, "onBind");
        l_2.b(type, "type");
        delegate.item(itemView, holder, onBind, onBindPayload, onBindAfter, type);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.c0 holder, int position) {
        l_2.b(holder, "holder");
        delegate.onBindViewHolder(holder, position);
    }

    /**
     * Payload binds also go to the delegate, so payload handling comes from the registered
     * onBindPayload callbacks.
     */
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.c0 holder, int position, @NotNull List<Object> payloads) {
        l_2.b(holder, "holder");
        l_2.b(payloads, "payloads");
        delegate.onBindViewHolder(holder, position, payloads);
    }

    @NotNull
    @Override
    public RecyclerView.c0 onCreateViewHolder(@NotNull ViewGroup parent, int itemType) {
        l_2.b(parent, "parent");
        return delegate.onCreateViewHolder(parent, itemType);
    }
}
