/*
 * Adapter for a list of image and video models whose holders are built, typed and bound by an
 * ImageAndVideoViewHolderFactory. setModels compares the held list with a new one through
 * DiffCallback, keyed by each model's id. It dispatches the resulting changes to this adapter and
 * then keeps the new list. The optional click handler is given to the factory on every bind.
 */
package com.syvonix.finochatmessage.convo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.recyclerview.DiffCallback;
import com.syvonix.finochat.components.recyclerview.DiffUtilKt;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageAndVideoViewHolderFactory;
import com.syvonix.finochatmessage.chat.adapter.holders.MediaViewHolder;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ImageAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    private final Function2<View, BaseImageAndVideoModel, Unit> clickHandler;
    private final ImageAndVideoViewHolderFactory holderFactory;
    private List<? extends BaseImageAndVideoModel> models = CollectionsKt.emptyList();

    public ImageAdapter(@NotNull Context context, @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> clickHandler) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The cast drops the wildcard bounds so the handler fits the field's type; a null handler
        // is kept as null.
        this.clickHandler = (Function2) clickHandler;
        this.holderFactory = new ImageAndVideoViewHolderFactory(context);
    }

    @NotNull
    public MediaViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        return this.holderFactory.createViewHolder(viewGroup, viewType);
    }

    public int getItemCount() {
        return this.models.size();
    }

    public void onBindViewHolder(@NotNull MediaViewHolder holder, int position) {
        List<? extends BaseImageAndVideoModel> list = this.models;
        // An empty list skips binding; getItemCount is then zero as well.
        if (!list.isEmpty()) {
            this.holderFactory.bindViewHolder(holder, list.get(position), this.clickHandler);
        }
    }

    public int getItemViewType(int position) {
        List<? extends BaseImageAndVideoModel> list = this.models;
        if (!list.isEmpty()) {
            return this.holderFactory.getViewType(list.get(position));
        }
        // With no models, -1 is returned for any position.
        return -1;
    }

    public final void setModels(@NotNull List<? extends BaseImageAndVideoModel> list) {
        Intrinsics.checkParameterIsNotNull(list, "newModels");
        // ModelIdProperty supplies the id used to match items between the old list and the new
        // one. The diff is dispatched before the field is reassigned, so the callback sees the old
        // list through this.models.
        DiffUtilKt.dispatchChanges(this, new DiffCallback(this.models, list, ModelIdProperty.INSTANCE, null, null, 24, null));
        this.models = list;
    }
}
