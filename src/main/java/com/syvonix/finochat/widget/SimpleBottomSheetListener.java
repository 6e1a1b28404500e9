package com.syvonix.finochat.widget;

import android.view.MenuItem;

import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.a;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.Unit;
import r.e0.c.Function3;
import r.e0.d.DefaultConstructorMarker;

/**
 * Adapts BottomSheetListener to two optional lambdas. A null lambda means that event is ignored.
 */
public final class SimpleBottomSheetListener implements BottomSheetListener {
    private final Function3<a, Object, Integer, Unit> onDismiss;
    private final Function3<a, MenuItem, Object, Unit> onSelect;

    @Override
    public void onSheetDismissed(@NotNull a sheet, @Nullable Object tag, int dismissEvent) {
        Function3<a, Object, Integer, Unit> callback = this.onDismiss;
        if (callback != null) {
            callback.invoke(sheet, tag, dismissEvent);
        }

    }

    @Override
    public void onSheetItemSelected(@NotNull a sheet, @NotNull MenuItem item, @Nullable Object tag) {
        Function3<a, MenuItem, Object, Unit> callback = this.onSelect;
        if (callback != null) {
            callback.invoke(sheet, item, tag);
        }

    }

    /**
     * Shown events are never forwarded.
     */
    @Override
    public void onSheetShown(@NotNull a sheet, @Nullable Object tag) {
    }

    public SimpleBottomSheetListener(@Nullable Function3<? super a, Object, ? super Integer, Unit> onDismiss, @Nullable Function3<? super a, ? super MenuItem, Object, Unit> onSelect) {
        this.onDismiss = (Function3)onDismiss;
        this.onSelect = (Function3)onSelect;
    }

    // Applies the default values for the arguments flagged in defaultsMask
    public SimpleBottomSheetListener(Function3 onDismiss, Function3 onSelect, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 drops onDismiss and bit 2 drops onSelect.
        this((defaultsMask & 1) != 0 ? null : onDismiss, (defaultsMask & 2) != 0 ? null : onSelect);
    }

    public SimpleBottomSheetListener() {
        // Mask 3 defaults both lambdas to null, so this listener reacts to no event.
        this((Function3)null, (Function3)null, 3, (DefaultConstructorMarker)null);
    }
}
