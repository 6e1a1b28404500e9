/*
 * Adapts two fixed lists to DiffUtil.Callback. Items are matched by comparing the results of the
 * id function, their contents are compared with the content function, and changes get a payload
 * from the payload function, each looked up by position in the old and new list. The constructor
 * stores the lists as given, not as copies. DiffUtilKt.dispatchChanges runs the diff and sends the
 * result to an adapter.
 */
package com.syvonix.finochat.components.recyclerview;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiffCallback<T> extends DiffUtil.Callback {

    @NotNull
    private final List<T> old;
    @NotNull
    private final List<T> newList;
    @NotNull
    private final Function1<T, Object> id;
    @NotNull
    private final Function2<T, T, Boolean> content;
    @NotNull
    private final Function2<T, T, Object> payload;

    public DiffCallback(@NotNull List<? extends T> old, @NotNull List<? extends T> newList, @NotNull Function1<? super T, ? extends Object> id, @NotNull Function2<? super T, ? super T, Boolean> content, @NotNull Function2<? super T, ? super T, ? extends Object> payload) {
        Intrinsics.checkParameterIsNotNull(old, "old");
        Intrinsics.checkParameterIsNotNull(newList, "new");
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        // These unchecked casts only drop the wildcard variance of the parameters and convert
        // nothing.
        this.old = (List<T>) old;
        this.newList = (List<T>) newList;
        this.id = (Function1<T, Object>) id;
        this.content = (Function2<T, T, Boolean>) content;
        this.payload = (Function2<T, T, Object>) payload;
    }

    // Bits 8 and 0x10 of mask select the default content and payload functions
    public DiffCallback(List oldList, List newList, Function1 id, Function2 content, Function2 payload, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 0x18 takes DefaultContentEquality and NullPayload, while mask 8 takes
        // only the default content check and keeps the supplied payload; the id function is always
        // the caller's.
        this(oldList, newList, id, (mask & 8) != 0 ? DefaultContentEquality.INSTANCE : content,
                (mask & 0x10) != 0 ? NullPayload.INSTANCE : payload);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil only calls this for pairs that areItemsTheSame already matched.
        return this.content.invoke(this.old.get(oldItemPosition), this.newList.get(newItemPosition)).booleanValue();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = this.old.get(oldItemPosition);
        // A null entry in either list stops the diff with a NullPointerException before the id
        // function runs.
        if (oldItem == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The old id is computed before the new item is fetched, so a null new item still costs
        // one id call.
        Object oldId = this.id.invoke(oldItem);
        Function1<T, Object> idFunction = this.id;
        T newItem = this.newList.get(newItemPosition);
        if (newItem != null) {
            // The ids are compared with areEqual, so two null ids count as the same item.
            return Intrinsics.areEqual(oldId, idFunction.invoke(newItem));
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    @Nullable
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // A null result, as NullPayload gives, means DiffUtil reports the change with no payload.
        return this.payload.invoke(this.old.get(oldItemPosition), this.newList.get(newItemPosition));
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
    public final List<T> getNew() {
        return this.newList;
    }

    @Override
    public int getNewListSize() {
        // The size is read from the list on each call, so both lists must keep their size while
        // the diff runs.
        return this.newList.size();
    }

    @NotNull
    public final List<T> getOld() {
        return this.old;
    }

    @Override
    public int getOldListSize() {
        return this.old.size();
    }

    @NotNull
    public final Function2<T, T, Object> getPayload() {
        return this.payload;
    }
}
