/*
 * Binds one share-target row in a RecyclerView, showing the wrapper's icon and name.
 */
package com.syvonix.finochat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.model.share.ShareIntentWrapper;
import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;

public final class ShareViewHolder extends RecyclerView.ViewHolder {
    public ShareViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * Both views are looked up by id on every bind, so the item layout must contain iv_share_icon
     * as an ImageView and tv_share_name as a TextView.
     */
    public final void bind(@NotNull ShareIntentWrapper data) {
        View view = this.itemView;
        ((ImageView)view.findViewById(R.id.iv_share_icon)).setImageDrawable(data.getIcon());
        view = this.itemView;
        TextView nameView = (TextView)view.findViewById(R.id.tv_share_name);
        nameView.setText(data.getName());
    }
}
