package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.widget.FuncItem;
import com.syvonix.finochat.widget.FuncType;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Appends one built-in item to a menu list. When called as a four-argument function, the third
 * argument must be a Number.
 */
final class DefaultMenuItemAdder extends Lambda implements Function4 {
    public static final DefaultMenuItemAdder INSTANCE = new DefaultMenuItemAdder();

    DefaultMenuItemAdder() {
        super(4);
    }

    public final void addItem(@NotNull List<FuncItem> items, @NotNull FuncType type, int iconRes, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(items, "$this$addItem");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        // The 0 is FuncItem's default for its fourth argument, the id. Only
        // plugin items pass an explicit id.
        items.add(new FuncItem(type, iconRes, name, 0));
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // A ClassCastException is thrown unless the arguments are a List, a FuncType, a Number and
        // a String, in that order.
        addItem((List) obj, (FuncType) obj2, ((Number) obj3).intValue(), (String) obj4);
        return Unit.INSTANCE;
    }
}
