/*
 * Builds a DividerItemDecoration whose drawable comes from DividerDrawables.create with the given
 * width, color and margin. The overload with a mask replaces selected arguments with defaults
 * drawn from the context before delegating.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.syvonix.mop.plugins.R;
import com.syvonix.mop.plugins.recycler.decoration.DividerDrawables;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerDividers 
{
    @NotNull
    public static final DividerItemDecoration createDividerDecoration(@NotNull Context context,
			int width, int color, int margin) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Orientation 1 is DividerItemDecoration.VERTICAL, so dividers are drawn between rows of a
        // vertical list.
        DividerItemDecoration decoration = new DividerItemDecoration(context, 1);

		decoration.setDrawable(DividerDrawables.create(width, color, margin));
		return decoration;
    }

	/**
	 * Bit 2 sets the width to 0.5dp, bit 4 sets the color resource and bit 8 sets the margin to
	 * 10dp. For example, mask 0xE replaces all three.
	 */
	public static DividerItemDecoration createDividerDecoration(Context context,
							   int width, int color, int margin, int mask, Object marker) 
	{
		return createDividerDecoration(context,
			(mask & 2) != 0 ? DimensionsKt.dip(context, 0.5f) : width,
			(mask & 4) != 0 ? androidx.core.content.ContextCompat.getColor(context, R.color.color_ebeced) : color, 
			(mask & 8) != 0 ? DimensionsKt.dip(context, 10) : margin
		);
	}
}
