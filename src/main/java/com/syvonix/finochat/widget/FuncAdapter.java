/*
 * RecyclerView adapter that shows function entries, each an icon and a name, and reports taps to
 * an optional callback. The adapter keeps the caller's list by reference, so changes to it appear
 * only after the caller notifies the adapter, and getItemCount reflects its current size.
 * onCreateViewHolder inflates item_keyboard_func and ViewHolder caches its image and name views.
 * onBindViewHolder fills those views from the FuncItem at that position and installs a click
 * listener bound to that item.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.sdkcommon.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class FuncAdapter extends RecyclerView.Adapter<FuncAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final List<FuncItem> mItems;
    private final Function1<FuncItem, Unit> mItemClickListener;

    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // The item is inflated against parent with attachToRoot false, so its layout params come
        // from the RecyclerView while RecyclerView itself attaches the view.
        View view = this.mInflater.inflate(R.layout.item_keyboard_func, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "mInflater.inflate(R.layo\u2026oard_func, parent, false)");
        return new ViewHolder(view);
    }

    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final FuncItem item = (FuncItem)this.mItems.get(position);
        holder.getImage$sdkcommon_release().setImageResource(item.getIcon());
        holder.getName$sdkcommon_release().setText(item.getName());
        // A new listener is installed on every bind, replacing the one from the row's previous
        // position, so a recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function1<FuncItem, Unit> data = mItemClickListener;
                // With no callback, taps are ignored.
                if (data != null) {
                    data.invoke(item);
                }

            }
        });
    }


    public int getItemCount() {
        return this.mItems.size();
    }

    @SuppressWarnings("unchecked")
    public FuncAdapter(@NotNull Context context,
         @NotNull List<FuncItem> mItems,
         @Nullable Function1<? super FuncItem, Unit> mItemClickListener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(mItems, "mItems");
        this.mItems = mItems;
        // The cast narrows the wildcard type to the one the listener is invoked with; it is only
        // ever given FuncItem values from mItems.
        this.mItemClickListener = (Function1<FuncItem, Unit>) mItemClickListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkExpressionValueIsNotNull(inflater, "LayoutInflater.from(context)");
        this.mInflater = inflater;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private ImageView image;
        @NotNull
        private TextView name;

        @NotNull
        public final ImageView getImage$sdkcommon_release() {
            return this.image;
        }

        public final void setImage$sdkcommon_release(@NotNull ImageView image) {
            Intrinsics.checkParameterIsNotNull(image, "<set-?>");
            this.image = image;
        }

        @NotNull
        public final TextView getName$sdkcommon_release() {
            return this.name;
        }

        public final void setName$sdkcommon_release(@NotNull TextView name) {
            Intrinsics.checkParameterIsNotNull(name, "<set-?>");
            this.name = name;
        }

        /**
         * The image and name views are looked up once per holder, so binding does not repeat
         * findViewById; a missing id fails here through the null check.
         */
        public ViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View view = itemView.findViewById(R.id.image);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.image)");
            this.image = (ImageView)view;
            view = itemView.findViewById(R.id.name);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.name)");
            this.name = (TextView)view;
        }
    }
}
