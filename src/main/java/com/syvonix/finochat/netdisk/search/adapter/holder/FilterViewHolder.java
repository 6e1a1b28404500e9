/*
 * Displays one file-type filter's name in a row and forwards taps on the row. bind sets the text
 * and subscribes to the row's clicks through RxBinding. throttleFirst passes only the first click
 * in each one-second window. When a click is accepted, the listener stored through setListener
 * receives the filter that was bound.
 */
package com.syvonix.finochat.netdisk.search.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FilterViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    /**
     * Read when a click arrives, not when bind runs, so a listener set after bind still gets the
     * click.
     */
    private OnItemClickListener listener;

    public final void setListener(@NotNull OnItemClickListener l) {
        Intrinsics.checkParameterIsNotNull(l, "l");
        listener = l;
    }

    /**
     * The filter is captured by the click callback, so a tap reports the filter passed to this
     * call.
     */
    public final void bind(@NotNull final FileTypeFilter filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        TextView tvName = nameView;
        Intrinsics.checkExpressionValueIsNotNull(tvName, "tvName");
        tvName.setText((CharSequence) filter.getName());
        // 点击节流：一秒内只响应第一次点击
        RxView.clicks(this.itemView).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object it) {
                // Clicks that arrive while no listener is set are ignored.
                FilterViewHolder.OnItemClickListener callback = FilterViewHolder
                        .this.listener;
                if (callback != null) {
                    callback.onItemClick(filter);
                }

            }
        });
    }

    public FilterViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // The name view is looked up once here and reused by every bind.
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    public interface OnItemClickListener {

        void onItemClick(@NotNull FileTypeFilter filter);
    }
}
