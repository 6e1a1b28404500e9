/*
 * Adapts a list of strings to rows built from item_cert_poster, one string per TextView. setItems
 * replaces the list and refreshes every row. Each new holder's text view is given a width of half
 * the screen width after subtracting 20dp, which suits a two-column grid.
 */
package com.syvonix.finocustomerservice.poster2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finocustomerservice.R;

import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * 证书列表
 */
public final class CertAdapter extends RecyclerView.Adapter<CertAdapter.CertViewHolder> {

    @NotNull
    private List<String> items = CollectionsKt.emptyList();

    public final void setItems(@NotNull List<String> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.items = value;
        // Rebinds every visible row, since no finer change information is available.
        notifyDataSetChanged();
    }

    @Override
    @NotNull
    public CertViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cert_poster, parent, false);

        // 动态计算 width
        Context context = parent.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        // Uses the full screen width, not the parent's width, so padding on the list is not taken
        // into account.
        int width = resources.getDisplayMetrics().widthPixels;

        context = parent.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
        // For example, on a 1080 px screen at density 3, 20dp is 60 px, giving (1080 - 60) / 2 =
        // 510 px.
        int itemWidth = (width - DimensionsKt.dip(context, 20)) / 2;
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        TextView certView = view.findViewById(R.id.tv_cert);
        Intrinsics.checkExpressionValueIsNotNull(certView, "view.tv_cert");
        // Changes the width on the inflated params before the view is attached, so the first
        // layout pass already uses it.
        certView.getLayoutParams().width = itemWidth;

        return new CertViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NotNull CertViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Position is taken as within the current items; the list is read at bind time.
        String item = items.get(position);
        TextView certView = holder.getView().findViewById(R.id.tv_cert);
        Intrinsics.checkExpressionValueIsNotNull(certView, "holder.view.tv_cert");
        certView.setText(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class CertViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View view;

        @NotNull
        public final View getView() {
            return view;
        }

        public CertViewHolder(@NotNull View view) {
            super(view);
            this.view = view;
        }

    }
}
