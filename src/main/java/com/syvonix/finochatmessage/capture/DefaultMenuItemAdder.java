/*
 * Appends one FuncItem to a list and is shared as a stateless singleton by buildDefaultMenu.
 * addItem builds the item from type, icon resource and label with id 0. invoke is the untyped
 * four-argument entry: it casts each argument and delegates to addItem.
 */
package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.widget.FuncItem;
import com.syvonix.finochat.widget.FuncType;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DefaultMenuItemAdder extends Lambda implements Function4 {
    public static final DefaultMenuItemAdder INSTANCE = new DefaultMenuItemAdder();

    DefaultMenuItemAdder() {
        super(4);
    }

    public final void addItem(@NotNull List<FuncItem> items, @NotNull FuncType type, int iconRes, @NotNull String name) {
        // A null list, type or name throws here, before the list is changed.
        Intrinsics.checkParameterIsNotNull(items, "$this$addItem");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        // The 0 is FuncItem's default for its fourth argument, the id. Only
        // plugin items pass an explicit id.
        items.add(new FuncItem(type, iconRes, name, 0));
    }

    @Override
    public Object invoke(Object items, Object type, Object iconRes, Object name) {
        // A wrong argument type fails here with ClassCastException, and a null iconRes throws when
        // it is unboxed.
        addItem((List) items, (FuncType) type, ((Number) iconRes).intValue(), (String) name);
        return Unit.INSTANCE;
    }
}
