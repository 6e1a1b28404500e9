/*
 * Implements a paged RecyclerView adapter that takes its paging and background diffing from
 * PagedListAdapter and hands the rest to an AdapterDelegateImpl: view-type lookup, registration of
 * item kinds, holder creation and both binding paths. The constructor gives the delegate a
 * function reference to this adapter's getItem, so the delegate reads items from whatever paged
 * list is current when it is called. Each public method here checks its non-null arguments and
 * forwards to that one delegate. The adapter keeps no item-type state of its own.
 */
package com.syvonix.finochat.components.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.RecyclerView;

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

public final class BasePagedListAdapter<D> extends PagedListAdapter<D, RecyclerView.ViewHolder> implements AdapterDelegate<D> {

    /**
     * Every registration, type lookup, creation and bind call goes to this object, which also
     * receives the getItem reference in the constructor.
     */
    private final AdapterDelegateImpl<D> delegate;

    public BasePagedListAdapter(@NotNull AsyncDifferConfig<D> config, @NotNull AdapterDelegateImpl<D> delegate) {
        super(config);
        Intrinsics.checkParameterIsNotNull(config, "config");
        Intrinsics.checkParameterIsNotNull(delegate, "delegate");
        // The field has to be set before setGetItem below, which is called on it.
        this.delegate = delegate;
        // Reference to this adapter's getItem, handed to the delegate
        final class GetItemReference extends FunctionReference implements Function1 {

            /**
             * Arity 1 and this adapter as the bound receiver, which invoke later casts back to
             * read items.
             */
            GetItemReference(BasePagedListAdapter adapter) {
                super(1, adapter);
            }

            @Override
            public final String getName() {
                // The name, owner and signature describe the reference to Kotlin reflection as the
                // member getItem of this class.
                return "getItem";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(BasePagedListAdapter.class);
            }

            @Override
            public final String getSignature() {
                // A JVM descriptor: one int parameter, Object return.
                return "getItem(I)Ljava/lang/Object;";
            }

            @Nullable
            public final D invoke(int position) {
                // Reads the receiver's current paged list, so the result follows list submissions,
                // and it can be null where the list holds a placeholder that has not loaded yet.
                return (D) ((BasePagedListAdapter) this.receiver).getItem(position);
            }

            @Override
            public Object invoke(Object position) {
                // This is the entry point for generic Function1 callers: the boxed argument is
                // unboxed and must be a Number, otherwise the cast throws ClassCastException.
                return invoke(((Number) position).intValue());
            }
        }
        this.delegate.setGetItem(new GetItemReference(this));
    }

    public BasePagedListAdapter(@NotNull AsyncDifferConfig<D> config) {
        // Uses a fresh delegate with no registered item kinds.
        this(config, new AdapterDelegateImpl<D>());
    }

    // Bit 2 of mask selects a default delegate
    public BasePagedListAdapter(AsyncDifferConfig asyncDifferConfig, AdapterDelegateImpl adapterDelegateImpl, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 2 or 3 discards the passed delegate for a new one, while mask 0 or 1
        // keeps it.
        this(asyncDifferConfig, (mask & 2) != 0 ? new AdapterDelegateImpl() : adapterDelegateImpl);
    }

    @Override
    public int getItemViewType(int position) {
        // The delegate maps the position to a registered viewType, typically with the item read
        // through the getItem reference.
        return this.delegate.getItemViewType(position);
    }

    @Override
    public <VH extends RecyclerView.ViewHolder> void item(int viewType, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayloads, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onBindExtra, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // Registers an item kind by viewType with a holder factory that takes an already created
        // View, plus a type predicate on the item.
        this.delegate.item(viewType, holder, onBind, onBindPayloads, onBindExtra, type);
    }

    @Override
    public void item(int viewType, @NotNull Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super RecyclerView.ViewHolder, Object, ? super D, ? super Integer, Unit> onBindPayloads, @Nullable Function3<? super RecyclerView.ViewHolder, ? super D, ? super Integer, Unit> onBindExtra, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // This overload supplies no holder factory, so binds receive a plain
        // RecyclerView.ViewHolder.
        this.delegate.item(viewType, onBind, onBindPayloads, onBindExtra, type);
    }

    @Override
    public <VH extends RecyclerView.ViewHolder> void item(@NotNull Function1<? super ViewGroup, ? extends View> itemView, @NotNull Function1<? super View, ? extends VH> holder, @NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> onBindPayloads, @Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onBindExtra, @NotNull Function1<? super D, Boolean> type) {
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(onBind, "onBind");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // This overload supplies a factory that inflates the item view from the parent instead of
        // a fixed viewType.
        this.delegate.item(itemView, holder, onBind, onBindPayloads, onBindExtra, type);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        // The full bind without payloads.
        this.delegate.onBindViewHolder(viewHolder, position);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position, @NotNull List<Object> list) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        Intrinsics.checkParameterIsNotNull(list, "payloads");
        // The payload list comes from RecyclerView and can be empty, in which case a full bind is
        // expected.
        this.delegate.onBindViewHolder(viewHolder, position, list);
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The viewType arrives as returned earlier by getItemViewType, so it matches a registered
        // kind.
        return this.delegate.onCreateViewHolder(viewGroup, viewType);
    }
}
