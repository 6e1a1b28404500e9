/*
 * Implements the item-level DiffUtil.ItemCallback used by list-based adapters, with three
 * replaceable functions: an id function whose results are compared with areEqual to match items, a
 * content check, and a payload producer. Each default comes in through the mask constructor: the
 * item itself as id, equality as content, and no payload.
 */
package com.syvonix.finochat.components.recyclerview;

import androidx.recyclerview.widget.DiffUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiffItemCallback<T> extends DiffUtil.ItemCallback<T> {

    @NotNull
    private final Function1<T, Object> id;
    @NotNull
    private final Function2<T, T, Boolean> content;
    @NotNull
    private final Function2<T, T, Object> payload;

    public DiffItemCallback() {
        // Mask 7 is 1|2|4 and picks every default, so both areItemsTheSame and areContentsTheSame
        // reduce to equals on the items.
        this(null, null, null, 7, null);
    }

    public DiffItemCallback(@NotNull Function1<? super T, ? extends Object> id, @NotNull Function2<? super T, ? super T, Boolean> content, @NotNull Function2<? super T, ? super T, ? extends Object> payload) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        this.id = (Function1<T, Object>) id;
        this.content = (Function2<T, T, Boolean>) content;
        this.payload = (Function2<T, T, Object>) payload;
    }

    // Bits 1, 2 and 4 of mask select the default id, content and payload functions
    public DiffItemCallback(Function1 id, Function2 content, Function2 payload, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 1 keeps the caller's content and payload functions and uses the item
        // itself as its id.
        this((mask & 1) != 0 ? IdentityId.INSTANCE : id, (mask & 2) != 0 ? ItemContentEquality.INSTANCE : content,
                (mask & 4) != 0 ? ItemNullPayload.INSTANCE : payload);
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        // The content function gets the same pair that areItemsTheSame has already matched.
        return this.content.invoke(oldItem, newItem).booleanValue();
    }

    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        // With the default IdentityId, a null item throws here.
        return Intrinsics.areEqual(this.id.invoke(oldItem), this.id.invoke(newItem));
    }

    @Override
    @Nullable
    public Object getChangePayload(T oldItem, T newItem) {
        // A null result means the change carries no payload.
        return this.payload.invoke(oldItem, newItem);
    }

    @NotNull
    public final Function2<T, T, Boolean> getContent() {
        return this.content;
    }

    @NotNull
    public final Function1<T, Object> getId() {
        return this.id;
    }

    @NotNull
    public final Function2<T, T, Object> getPayload() {
        return this.payload;
    }
}
