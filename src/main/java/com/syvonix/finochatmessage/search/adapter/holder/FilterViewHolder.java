/*
 * Row for one search filter: it shows the filter's name and decides what a tap does. Taps are
 * throttled to the first in each second. The members, media and date types open their own screens
 * for the room directly; every other type is handed as its type string to the FilterClickListener
 * set by the adapter. The members and date types show a short toast instead of opening anything
 * when the room id is null.
 */
package com.syvonix.finochatmessage.search.adapter.holder;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.ImageAndVideoActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;
import com.syvonix.finochatmessage.search.model.SearchFilter;
import com.syvonix.finochatmessage.search.view.SearchDateActivity;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set by SearchFilterAdapter when the holder is created. If it is unset, taps on the other
     * types do nothing.
     */
    private FilterViewHolder.FilterClickListener listener;
    private final TextView tvName;
    public FilterViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        this.tvName = itemView.findViewById(R.id.tv_name);
    }

    public final void setListener(@NotNull FilterViewHolder.FilterClickListener l) {
        Intrinsics.checkParameterIsNotNull(l, "l");
        this.listener = l;
    }

    public final void bind(@NotNull final SearchFilter filter, @Nullable final String roomId) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        TextView nameView = this.tvName;
        Intrinsics.checkExpressionValueIsNotNull(nameView, "tvName");
        nameView.setText((CharSequence) filter.getName());
        // throttleFirst lets the first click through and drops further clicks for one second, so a
        // double tap opens a single screen.
        RxView.clicks(this.itemView).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object it) {
                if (Intrinsics.areEqual(filter.getType(), "members")) {
                    String id = roomId;
                    if (id != null) {
                        RoomMembersActivity.start(itemView.getContext(), id, 6);
                    } else {
                        Toast toast = Toast.makeText(itemView.getContext(), (CharSequence) "房间ID不能为空", Toast.LENGTH_SHORT);
                        toast.show();

                    }
                } else if (Intrinsics.areEqual(filter.getType(), "media")) {
                    ImageAndVideoActivity.Companion.start(itemView.getContext(), roomId);
                } else if (Intrinsics.areEqual(filter.getType(), "date")) {
                    Pair[] params = new Pair[1];
                    String id = roomId;
                    // The date screen requires a room id. Without one a short toast is shown and
                    // nothing opens.
                    if (id == null) {
                        Toast.makeText(itemView.getContext(), (CharSequence) "房间ID不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Passed to the started activity as the extra named roomId.
                    params[0] = TuplesKt.to("roomId", id);
                    AnkoInternals.internalStartActivity(itemView.getContext(), SearchDateActivity.class, params);
                } else {
                    // Only types other than members, media and date reach the adapter's listener.
                    FilterViewHolder.FilterClickListener clickListener = listener;
                    if (clickListener != null) {
                        clickListener.onFilterClicked(filter.getType());
                    }
                }

            }
        });
    }

    public interface FilterClickListener {
        void onFilterClicked(@NotNull String filterType);
    }
}
