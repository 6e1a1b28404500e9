/*
 * A RecyclerView adapter that owns the item list and hands type resolution, holder creation and
 * binding to a MultiTypeDelegate. The constructor points the delegate's item provider at this
 * adapter's getItem, so every delegate lookup reads from this list by adapter position. Callers
 * register item types through addItemType, which forwards to the delegate, and then call setItems.
 * RecyclerView then calls getItemViewType, onCreateViewHolder and onBindViewHolder, and each of
 * these forwards straight to the delegate.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class MultiTypeAdapter<D> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    ItemTypeRegistry<D> {
    /**
     * The constructor replaces any item provider this delegate already had, so the delegate reads
     * items from whichever adapter was built with it last.
     */
    private final MultiTypeDelegate<D> delegate;
    private final ArrayList<D> items;

    /**
     * The adapter never reads this map; it only holds string-keyed values for callers.
     */
    @NotNull
    private final ArrayMap<String, Object> extras;

    @NotNull
    public final ArrayMap<String, Object> getExtras() {
        return this.extras;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public final D getItem(int position) {
        return items.get(position);
    }

    @Override
    public <VH extends RecyclerView.ViewHolder> void addItemType(final int itemRes, @NotNull final Function1<? super View, ? extends VH> holder, @NotNull final Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable final Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBind, @Nullable final Function3<? super VH, ? super D, ? super Integer, Unit> onClick, @NotNull final Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        delegate.addItemType(itemRes, holder, onBind, payloadBind, onClick, type);
    }

    public MultiTypeAdapter(@NotNull MultiTypeDelegate<D> delegate) {
        super();
        Intrinsics.checkParameterIsNotNull(delegate, "delegate");
        this.delegate = delegate;
        // A function reference to getItem that the delegate uses to fetch items by position;
        // invoke unboxes the Integer position before calling getItemAt.
        final class GetItemFunction extends FunctionReference implements Function1 {
            public final D getItemAt(int p1) {
                return (D) ((MultiTypeAdapter) receiver).getItem(p1);
            }

            GetItemFunction(final MultiTypeAdapter<D> adapter) {
                super(1, adapter);
            }

            @Override
            public final String getName() {
                return "getItem";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MultiTypeAdapter.class);
            }

            @Override
            public final String getSignature() {
                return "getItem(I)Ljava/lang/Object;";
            }

            @Override
            public Object invoke(Object position) {
                return getItemAt(((Number) position).intValue());
            }
        }
        // This must run before any view type lookup or bind, or the delegate's getItemProvider
        // throws for an unset property.
        this.delegate.setItemProvider(new GetItemFunction(this));
        this.items = new ArrayList<>(1);
        this.extras = new ArrayMap<String, Object>();
    }

    /**
     * If bit 1 of mask is set, the passed delegate is ignored and a new MultiTypeDelegate is used.
     */
    public MultiTypeAdapter(MultiTypeDelegate delegate, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new MultiTypeDelegate() : delegate);
    }

    public MultiTypeAdapter() {
        // Mask 1 selects the default, so each adapter built this way gets its own new delegate.
        this(null, 1, null);
    }

    /**
     * Copies the elements into this adapter's own list, so later changes to data don't show until
     * setItems is called again. notifyDataSetChanged then rebinds every visible row.
     */
    public final void setItems(@NotNull final List<? extends D> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The index of the first registered predicate that accepts the item, or -1 when none does.
        final int it = delegate.viewTypeOf(position);
        return it;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        delegate.bindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position, @NotNull List<Object> payloads) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(payloads, "payloads");
        delegate.bindViewHolderWithPayloads(holder, position, payloads);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return delegate.createViewHolder(parent, viewType);
    }
}
