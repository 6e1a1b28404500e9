package com.syvonix.finochat.widget;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import r.Unit;
import r.e0.c.Function4;
import r.e0.d.Lambda;

final class FuncItemAdder extends Lambda implements Function4 {
    public static final FuncItemAdder INSTANCE = new FuncItemAdder();

    FuncItemAdder() {
        super(4);
    }

    /**
     * This is the generic entry point: the icon arrives boxed and is unboxed through Number before
     * the typed overload runs.
     */
    @Override
    public Object invoke(Object list, Object funcType, Object icon, Object title) {
        invoke((List) list, (FuncType) funcType, ((Number) icon).intValue(), (String) title);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull List<FuncItem> items, @NotNull FuncType type, int icon, @NotNull String name) {
        // Mask 8 marks the fourth FuncItem argument as defaulted, so the 0 passed in that position
        // is not used.
        items.add(new FuncItem(type, icon, name, 0, 8, null));
    }
}
