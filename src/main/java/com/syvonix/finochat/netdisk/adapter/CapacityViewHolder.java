/*
 * Shows how much storage is used out of the total for a Capacity item, as one line of text. Both
 * sizes are formatted as file sizes and inserted into the netdisk_capacity string resource.
 */
package com.syvonix.finochat.netdisk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.components.text.FileFormatKt;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.netdisk.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class CapacityViewHolder extends BaseViewHolder<Capacity> {

        private final TextView capacityText;

        public void bind(@NotNull Capacity data, int position) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            // The formatted used size is passed as the first format argument and the formatted
            // total as the second, so their order in the resource text follows that.
            this.capacityText.setText((CharSequence) context
                    .getString(R.string.netdisk_capacity, FileFormatKt.formatFileSize(data.getUsed()), FileFormatKt.formatFileSize(data.getTotal())));
        }

        public CapacityViewHolder(@NotNull SpaceFileAdapter adapter, @NotNull View itemView) {
            super(adapter, itemView);
            // The text view is looked up once here and kept. A layout without tvCapacity makes
            // construction throw NullPointerException, instead of failing later inside bind.
            TextView view = (TextView) itemView.findViewById(R.id.tvCapacity);
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.capacityText = view;
        }
}
