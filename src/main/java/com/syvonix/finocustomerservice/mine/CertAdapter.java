/*
 * Shows a list of strings as cards in a RecyclerView, sized so that two fit across the screen.
 * setItems replaces the whole list and triggers a full redraw. onCreateViewHolder inflates a card
 * and fixes the width of its text view once per holder. onBindViewHolder only writes the string
 * for the given position, so a reused holder keeps its width while its text changes.
 */
package com.syvonix.finocustomerservice.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finocustomerservice.R;

import org.jetbrains.anko.DimensionsKt;

import kotlin.collections.CollectionsKt;

public final class CertAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<com.syvonix.finocustomerservice.mine.CertAdapter.CertViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems is called.
     */
    private java.util.List<java.lang.String> items = CollectionsKt.emptyList();
    
    @java.lang.Override()
    public void onBindViewHolder(@org.jetbrains.annotations.NotNull()
    com.syvonix.finocustomerservice.mine.CertAdapter.CertViewHolder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1, so this get stays in range as
        // long as the list is only replaced through setItems.
        String cert = items.get(position);
        TextView certView = (TextView) holder.getView().findViewById(R.id.tv_cert);
        certView.setText(cert);
    }
    
    public final void setItems(@org.jetbrains.annotations.NotNull()
    java.util.List<java.lang.String> value) {
        // The list is kept as passed in. Changes the caller makes to it later are not reported to
        // the view.
        items = value;
        // Without this the RecyclerView keeps showing the old rows and the old count.
        notifyDataSetChanged();
    }
    
    @java.lang.Override()
    public int getItemCount() {
        return items.size();
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public com.syvonix.finocustomerservice.mine.CertAdapter.CertViewHolder onCreateViewHolder(@org.jetbrains.annotations.NotNull()
    android.view.ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cert_poster, parent, false);
        Context context = parent.getContext();
        Resources resources = context.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        Context dipContext = parent.getContext();
        // Each item takes half of the screen width minus 20dp
        int itemWidth = (screenWidth - DimensionsKt.dip(dipContext, 20)) / 2;
        TextView certView = (TextView) view.findViewById(R.id.tv_cert);
        // The width is written into the layout params before the view is attached, so the first
        // layout pass already uses it.
        certView.getLayoutParams().width = itemWidth;
        return new CertViewHolder(view);
    }
    
    public CertAdapter() {
        super();
    }
    
    public static final class CertViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        @org.jetbrains.annotations.NotNull()
        private final android.view.View view;
        
        @org.jetbrains.annotations.NotNull()
        public final android.view.View getView() {
            return view;
        }
        
        public CertViewHolder(@org.jetbrains.annotations.NotNull()
        android.view.View view) {
            super(view);
            this.view = view;
        }
    }
}
