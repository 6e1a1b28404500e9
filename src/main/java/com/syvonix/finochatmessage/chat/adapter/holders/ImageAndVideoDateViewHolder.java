/*
 * Shows a date header row in the image and video list by copying the model's date string into a
 * text view; the click listener is not used.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;
import com.syvonix.finochatmessage.model.ImageAndVideoDateModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageAndVideoDateViewHolder extends MediaViewHolder {

    private final TextView dateView;

    public ImageAndVideoDateViewHolder(@NotNull View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.tvDate);
    }

    @Override
    public void bind(@NotNull BaseImageAndVideoModel model, @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> listener) {
        // Models of any other type are ignored, leaving the view's previous text in place.
        if (!(model instanceof ImageAndVideoDateModel)) {
            return;
        }
        // Throws IllegalStateException if the layout has no tvDate view, since the lookup in the
        // constructor would then have returned null.
        Intrinsics.checkExpressionValueIsNotNull(dateView, "tvDate");
        dateView.setText(((ImageAndVideoDateModel) model).getDate());
    }
}
