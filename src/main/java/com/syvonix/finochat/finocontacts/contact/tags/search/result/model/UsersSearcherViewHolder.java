/*
 * Holds the avatar, name and delete views of one search-result row. Whoever binds the row reaches
 * the views through the getters.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.result.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.annotations.NotNull;

public final class UsersSearcherViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private final ImageView avatar;
    @NotNull
    private final TextView name;
    @NotNull
    private final ImageView delete;

    /**
     * Each `findViewById` result is cast straight to its widget type. The layout must therefore
     * give these ids an ImageView, a TextView and an ImageView.
     */
    public UsersSearcherViewHolder(@NotNull View view) {
        super(view);
        View avatarView = view.findViewById(R.id.iv_avatar);
        avatar = (ImageView) avatarView;
        View nameView = view.findViewById(R.id.tv_name);
        name = (TextView) nameView;
        View deleteView = view.findViewById(R.id.delete);
        delete = (ImageView) deleteView;
    }

    @NotNull
    public final ImageView getAvatar() {
        return avatar;
    }

    @NotNull
    public final ImageView getDelete() {
        return delete;
    }

    @NotNull
    public final TextView getName() {
        return name;
    }
}
