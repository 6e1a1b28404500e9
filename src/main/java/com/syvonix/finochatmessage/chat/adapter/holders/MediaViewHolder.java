/*
 * Abstract RecyclerView holder for image and video items. Each subclass implements bind to draw a
 * BaseImageAndVideoModel and to wire an optional callback.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public abstract class MediaViewHolder extends RecyclerView.ViewHolder {

    public MediaViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * The listener may be null. When given, it is a Kotlin function that takes the view and the
     * model and returns Unit.
     */
    public abstract void bind(@NotNull BaseImageAndVideoModel model,
            @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> listener);
}
