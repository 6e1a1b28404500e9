/*
 * Binds one tag-member row: loads the member's avatar, sets the name text, and shows or hides the
 * catalog letter and the bottom divider as the caller decides. The views are looked up once in the
 * constructor and reused on every `onBind`.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;

public final class TagsUsersPreviewViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatar;
    private final TextView name;
    private final TextView catalog;
    private final View divider;

    /**
     * Each view is resolved by id once here, so later binds of a recycled holder do no lookups.
     */
    public TagsUsersPreviewViewHolder(@NotNull View view) {
        super(view);
        avatar = view.findViewById(R.id.avatar);
        name = view.findViewById(R.id.name);
        catalog = view.findViewById(R.id.catalog);
        divider = view.findViewById(R.id.divider_bottom);
    }

    public final void onBind(@NotNull TagUsersWrapper wrapper, boolean showCatalog, boolean showDivider) {
        // The avatar is looked up by the member's getToFcid(), while the row text shows the
        // remark, or the id when the remark is empty.
        ImageLoaders.userAvatarLoader().loadByUserId(itemView.getContext(),
                wrapper.getUser().getToFcid(), avatar);
        name.setText(TextUtils.isEmpty(wrapper.getUser().getRemark())
                ? wrapper.getUser().getToFcid() : wrapper.getUser().getRemark());
        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // row that once showed a catalog would keep showing it after being rebound with
        // `showCatalog` false.
        if (showCatalog) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(wrapper.getFirstLetter());
        } else {
            catalog.setVisibility(View.GONE);
        }
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }
}
