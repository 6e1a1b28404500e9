/*
 * Keeps a registry of item types in which each registration's view type is its index in the
 * predicates list. Four SparseArrays keyed by that index hold the holder factory, bind,
 * payload-bind and click callbacks. viewTypeOf picks the first predicate that accepts an item;
 * createViewHolder, bindViewHolder and bindViewHolderWithPayloads look up their callbacks by that
 * type. Items are fetched by position through itemProvider, which must be set before any of these
 * calls.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.collections.CollectionsKt;

public final class MultiTypeDelegate<D> implements ItemTypeRegistry<D> 
{
	
	/**
	 * Maps an adapter position to its item; set through setItemProvider, and read through
	 * getItemProvider, which throws while it is unset.
	 */
	@NotNull
	public Function1<? super Integer, ? extends D> itemProvider;
	
    /**
     * Registration order matters: the index is the view type, and earlier predicates win when
     * several accept the same item.
     */
    @NotNull
    private List<Function1<D, Boolean>> predicates = new ArrayList<>();

    @NotNull
    private SparseArray<Function2<ViewGroup, Integer, RecyclerView.ViewHolder>> viewHolderFactories = new SparseArray<>(1);

    @NotNull
    private SparseArray<Function3<RecyclerView.ViewHolder, D, Integer, Unit>> onBindCallbacks = new SparseArray<>(1);

	/**
	 * Entries are null for registrations without a payload callback.
	 */
	@NotNull
	private SparseArray<Function4<RecyclerView.ViewHolder, Object, D, Integer, Unit>> payloadBindCallbacks = new SparseArray<>(1);

	/**
	 * A null entry means holders of that type get no click listener.
	 */
	@NotNull
	private SparseArray<Function3<RecyclerView.ViewHolder, D, Integer, Unit>> clickCallbacks = new SparseArray<>(1);

    /**
     * For example, with predicates [isHeader, accept all], a header item gives 0 and any other
     * item gives 1. With no registrations, or with no match, the result is -1. A null item throws
     * NullPointerException.
     */
    public int viewTypeOf(int position) {
        final Iterator<Function1<D, Boolean>> iterator = this.predicates.iterator();
        for (int i = 0; iterator.hasNext(); ++i) {
            final Function1<D, Boolean> p = iterator.next();
            // The item is fetched again for each predicate tested, so for an item that only the
            // last predicate accepts, the provider runs once per registration.
            final D data = getItemProvider().invoke(position);
            if (data == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if (p.invoke(data)) {
                return i;
            }
        }
        return -1;
    }

    @NotNull
    public RecyclerView.ViewHolder createViewHolder(@NotNull final ViewGroup parent, final int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        final RecyclerView.ViewHolder holder = viewHolderFactories.get(viewType).invoke(parent, viewType);
		final Function3<RecyclerView.ViewHolder, D, Integer, Unit> onClick = clickCallbacks.get(viewType);
		if (onClick != null) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public final void onClick(View it) {
						// The position is read at click time, not at creation time, because the
						// holder is reused for other items; NO_POSITION means its item has been
						// removed or is waiting for layout, so the click is dropped.
						final int position = holder.getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) {
							return;
						}
						final D data = getItemProvider().invoke(position);
						if (data == null) {
							Intrinsics.throwNpe();
							throw null;
						}
						onClick.invoke(holder, data, position);
					}
				};
			holder.itemView.setOnClickListener(onClickListener);
		}
        return holder;
    }

    @NotNull
    public final Function1<Integer, D> getItemProvider() {
		if (itemProvider != null) {
			return (Function1<Integer, D>)itemProvider;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("getItem");
			throw null;
		}
	}

	@Override
	public <VH extends RecyclerView.ViewHolder> void addItemType(final int itemRes, @NotNull final Function1<? super View, ? extends VH> holder, @NotNull final Function3<? super VH, ? super D, ? super Integer, Unit> onBind, @Nullable final Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBind, @Nullable final Function3<? super VH, ? super D, ? super Integer, Unit> onClick, @NotNull final Function1<? super D, Boolean> type) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		Intrinsics.checkParameterIsNotNull(onBind, "onBind");
		Intrinsics.checkParameterIsNotNull(type, "type");
		// Wraps itemRes in an inflater function, so the item view is inflated from that layout for
		// each new holder.
		registerItemType(new LayoutInflaterFunction(itemRes), holder, onBind, payloadBind, onClick, type);
	}

    public void bindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The view type is recomputed from the item at this position, not read from the holder.
        final Function3<RecyclerView.ViewHolder, D, Integer, Unit> onBind = onBindCallbacks.get(viewTypeOf(position));
        final D data = getItemProvider().invoke(position);
        if (data == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        onBind.invoke(holder, data, position);
    }

	public void bindViewHolderWithPayloads(@NotNull RecyclerView.ViewHolder holder, int position, @NotNull List<Object> payloads) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		Intrinsics.checkParameterIsNotNull(payloads, "payloads");
		final Function4<RecyclerView.ViewHolder, Object, D, Integer, Unit> payloadBind = payloadBindCallbacks.get(viewTypeOf(position));
		// For example, notifyItemChanged(3) with no payload sends an empty list here, so row 3
		// gets a full bind. The whole payload list is passed as the callback's Object argument.
		if ((!payloads.isEmpty()) && payloadBind != null) {
			final D data = getItemProvider().invoke(position);
			if (data == null) {
				Intrinsics.throwNpe();
				throw null;
			}
			payloadBind.invoke(holder, payloads, data, position);
		} else {
			bindViewHolder(holder, position);
		}
	}

    public final void setItemProvider(@NotNull Function1<? super Integer, ? extends D> itemProvider) {
        Intrinsics.checkParameterIsNotNull(itemProvider, "<set-?>");
        this.itemProvider = itemProvider;
    }

	/**
	 * The predicate is added first so that getLastIndex gives the new view type; the third
	 * registration, for example, gets view type 2, and all four maps are keyed by it.
	 */
	public <VH extends RecyclerView.ViewHolder> void registerItemType(@NotNull Function1<? super ViewGroup, ? extends View> itemView,@NotNull Function1<? super View, ? extends VH> holder,@NotNull Function3<? super VH, ? super D, ? super Integer, Unit> onBind,@Nullable Function4<? super VH, Object, ? super D, ? super Integer, Unit> payloadBind,@Nullable Function3<? super VH, ? super D, ? super Integer, Unit> onClick,@NotNull Function1<? super D, Boolean> type) {
		Intrinsics.checkParameterIsNotNull(itemView, "itemView");
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		Intrinsics.checkParameterIsNotNull(onBind, "onBind");
		Intrinsics.checkParameterIsNotNull(type, "type");
		this.predicates.add((Function1<D, Boolean>) type);
		final int viewType = CollectionsKt.getLastIndex(this.predicates);
		this.viewHolderFactories.put(viewType, new ViewHolderFactory(holder, itemView));
		// The arity check throws ClassCastException for a function of the wrong arity; a null
		// callback is stored as null.
		this.onBindCallbacks.put(viewType, (Function3<RecyclerView.ViewHolder, D, Integer, Unit>)TypeIntrinsics.beforeCheckcastToFunctionOfArity(onBind, 3));
		this.payloadBindCallbacks.put(viewType, (Function4<RecyclerView.ViewHolder, Object, D, Integer, Unit>) TypeIntrinsics.beforeCheckcastToFunctionOfArity(payloadBind, 4));
		this.clickCallbacks.put(viewType, (Function3<RecyclerView.ViewHolder, D, Integer, Unit>) TypeIntrinsics.beforeCheckcastToFunctionOfArity(onClick, 3));
	}
}
