/*
 * Binds one contact row in a selectable list: the avatar is loaded by user id, the remark is shown
 * as the name, and a checkbox mirrors the SelectableFriend's selected flag. A click on the row
 * asks the ContactCallback set through setCallback whether to flip the checkbox. It then copies
 * the new checkbox state back into the wrapper, so the model and the view stay in step. Call
 * setCallback before the first click: without it, unchecking still works but checking is refused.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatar;
    private final CheckBox checkBox;
    /**
     * Optional listener that stays null until setCallback is called; each click reads it fresh, so
     * a later replacement also applies to rows already bound.
     */
    private ContactCallback callback;
    private final TextView nameView;

    public ContactViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        View avatarView = itemView.findViewById(R.id.contacts_avatar);
        Intrinsics.checkExpressionValueIsNotNull(avatarView, "itemView.findViewById(R.id.contacts_avatar)");
        this.avatar = (ImageView) avatarView;
        View nameView = itemView.findViewById(R.id.contacts_name);
        Intrinsics.checkExpressionValueIsNotNull(nameView, "itemView.findViewById(R.id.contacts_name)");
        this.nameView = (TextView) nameView;
        View checkBoxView = itemView.findViewById(R.id.contacts_check_box);
        Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "itemView.findViewById(R.id.contacts_check_box)");
        this.checkBox = (CheckBox) checkBoxView;
    }

    public final void setCallback(@NotNull ContactCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
    }

    public final void bind(@NotNull final SelectableFriend wrapper) {
        Intrinsics.checkParameterIsNotNull(wrapper, "wrapper");
        // The avatar and the name both come from the wrapped Friend: the avatar is keyed by toFcid
        // and the label shows remark.
        ImageLoaders.userAvatarLoader().loadByUserId(this.itemView.getContext(), wrapper.getFriend().toFcid, this.avatar);
        TextView textView = this.nameView;
        textView.setText(wrapper.getFriend().remark);
        // Visibility and checked state are set on every bind, so a recycled holder never keeps the
        // state of the row it showed before.
        this.checkBox.setVisibility(View.VISIBLE);
        this.checkBox.setChecked(wrapper.isSelected());
        // The listener is replaced on each bind, so it always refers to the wrapper bound most
        // recently.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Unchecking always removes the user; checking only goes ahead when the callback accepts it
                if (ContactViewHolder.this.checkBox.isChecked()) {
                    ContactCallback currentCallback = ContactViewHolder.this.callback;
                    if (currentCallback != null) {
                        currentCallback.removeUser(wrapper.getFriend().toFcid);
                    }
                } else {
                    ContactCallback currentCallback = ContactViewHolder.this.callback;
                    if (currentCallback == null) {
                        return;
                    }

                    if (!currentCallback.isSelected(wrapper.getFriend().toFcid)) {
                        return;
                    }
                }

                // Reached after removeUser in the checked case, or after isSelected returned true
                // in the unchecked case; the flipped state is then written into the wrapper.
                ContactViewHolder.this.checkBox.setChecked(!ContactViewHolder.this.checkBox.isChecked());
                wrapper.setSelected(ContactViewHolder.this.checkBox.isChecked());
            }
        });
    }

    /**
     * Implemented by whatever owns the selection: the answer from isSelected decides whether a row
     * may be checked, and removeUser is told when a user is unchecked.
     */
    public interface ContactCallback {
        boolean isSelected(@NotNull String userId);

        void removeUser(@NotNull String userId);
    }
}
