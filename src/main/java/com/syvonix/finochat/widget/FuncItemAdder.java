/*
 * Appends a function-menu entry to a list through one shared four-argument callable. The typed
 * invoke does the work, and the untyped invoke adapts boxed arguments to it.
 */
package com.syvonix.finochat.widget;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

final class FuncItemAdder extends Lambda implements Function4 {
    public static final FuncItemAdder INSTANCE = new FuncItemAdder();

    FuncItemAdder() {
        super(4);
    }

    @Override
    public Object invoke(Object list, Object funcType, Object icon, Object title) {
        invoke((List) list, (FuncType) funcType, ((Number) icon).intValue(), (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull List<FuncItem> items, @NotNull FuncType type, int icon, @NotNull String name) {
        // The id takes its default, 0.
        items.add(new FuncItem(type, icon, name, 0));
    }
}
