/*
 * Holds the views of one list row: an avatar image, a name label and a delete icon. Each is looked
 * up once by id when the holder is built, so binding code can reuse them without searching again.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class TagsResultViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private final ImageView avatar;
    @NotNull
    private final TextView name;
    @NotNull
    private final ImageView delete;

    /**
     * The null check runs after super has already received the view, and each lookup expects the
     * row layout to define iv_avatar, tv_name and delete.
     */
    public TagsResultViewHolder(@NotNull View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        name = (TextView) view.findViewById(R.id.tv_name);
        delete = (ImageView) view.findViewById(R.id.delete);
    }

    @NotNull
    public final ImageView getAvatar() {
        return avatar;
    }

    @NotNull
    public final TextView getName() {
        return name;
    }

    @NotNull
    public final ImageView getDelete() {
        return delete;
    }

}
