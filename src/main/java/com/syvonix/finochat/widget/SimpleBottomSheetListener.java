/*
 * Adapts the bottom-sheet library's three-method listener to two optional callbacks, one for
 * dismissal and one for item selection. The shown event is ignored.
 */
package com.syvonix.finochat.widget;

import android.view.MenuItem;

import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SimpleBottomSheetListener implements BottomSheetListener {
    /**
     * Receives the sheet, its tag and the dismiss event code boxed as an Integer.
     */
    private final Function3<BottomSheet, Object, Integer, Unit> onDismiss;
    private final Function3<BottomSheet, MenuItem, Object, Unit> onSelect;

    @Override
    public void onSheetDismissed(@NotNull BottomSheet sheet, @Nullable Object tag, int dismissEvent) {
        // When the callback is null, the event does nothing.
        Function3<BottomSheet, Object, Integer, Unit> callback = this.onDismiss;
        if (callback != null) {
            callback.invoke(sheet, tag, dismissEvent);
        }

    }

    @Override
    public void onSheetItemSelected(@NotNull BottomSheet sheet, @NotNull MenuItem item, @Nullable Object tag) {
        Function3<BottomSheet, MenuItem, Object, Unit> callback = this.onSelect;
        if (callback != null) {
            callback.invoke(sheet, item, tag);
        }

    }

    @Override
    public void onSheetShown(@NotNull BottomSheet sheet, @Nullable Object tag) {
    }

    public SimpleBottomSheetListener(@Nullable Function3<? super BottomSheet, Object, ? super Integer, Unit> onDismiss, @Nullable Function3<? super BottomSheet, ? super MenuItem, Object, Unit> onSelect) {
        // The casts widen the wildcard function types to the field types so they can be stored.
        // Only invoke is ever called on them.
        this.onDismiss = (Function3)onDismiss;
        this.onSelect = (Function3)onSelect;
    }

    // Applies the default values for the arguments flagged in defaultsMask
    public SimpleBottomSheetListener(Function3 onDismiss, Function3 onSelect, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 nulls onDismiss and bit 2 nulls onSelect.
        this((defaultsMask & 1) != 0 ? null : onDismiss, (defaultsMask & 2) != 0 ? null : onSelect);
    }

    public SimpleBottomSheetListener() {
        // Mask 3 sets both bits, giving a listener that reacts to no event.
        this((Function3)null, (Function3)null, 3, (DefaultConstructorMarker)null);
    }
}
