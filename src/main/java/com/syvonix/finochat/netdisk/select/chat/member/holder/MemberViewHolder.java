/*
 * Binds one chat room member to a selectable list row: an optional first-letter header, the
 * member's name or user id, an avatar loaded by user id, a check box and an optional bottom
 * divider. Tapping the row flips the selection on the RoomMemberWrapper, reports it to the
 * OnItemCheckListener given through setListener, and updates the check box to match.
 */
package com.syvonix.finochat.netdisk.select.chat.member.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.RoomMember;

import kotlin.jvm.internal.Intrinsics;

public final class MemberViewHolder extends RecyclerView.ViewHolder {
    private final CheckBox checkBox;
    /**
     * Read when a row is tapped rather than when it is bound, so a listener set after bind still
     * receives callbacks.
     */
    private OnItemCheckListener listener;
    private final TextView nameView;
    private final View dividerView;
    private final TextView catalogView;
    private final ImageView avatarView;

    /**
     * Looks up the row's child views once, so bind reuses them for every member the holder shows.
     */
    public MemberViewHolder(@NotNull View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "itemView");
        View catalogView = view.findViewById(R.id.tv_catalog);
        Intrinsics.checkExpressionValueIsNotNull(catalogView, "itemView.findViewById(R.id.tv_catalog)");
        this.catalogView = (TextView) catalogView;
        View nameView = view.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(nameView, "itemView.findViewById(R.id.tv_name)");
        this.nameView = (TextView) nameView;
        View checkBoxView = view.findViewById(R.id.cb_select);
        Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "itemView.findViewById(R.id.cb_select)");
        this.checkBox = (CheckBox) checkBoxView;
        View dividerView = view.findViewById(R.id.divider_bottom);
        Intrinsics.checkExpressionValueIsNotNull(dividerView, "itemView.findViewById(R.id.divider_bottom)");
        this.dividerView = dividerView;
        View avatarView = view.findViewById(R.id.iv_avatar);
        Intrinsics.checkExpressionValueIsNotNull(avatarView, "itemView.findViewById(R.id.iv_avatar)");
        this.avatarView = (ImageView) avatarView;
    }

    /**
     * A null wrapper leaves every view and the click listener as the previous bind set them;
     * showCatalog shows the header with the member's first letter, and showDivider controls the
     * bottom divider.
     */
    public final void bind(@Nullable final RoomMemberWrapper roomMemberWrapper, boolean showCatalog, boolean showDivider) {
        if (roomMemberWrapper != null) {
            RoomMember roomMember = roomMemberWrapper.getRoomMember();
            final String userId = roomMember.getUserId();
            String name = roomMember.getName(roomMemberWrapper.getRoom().getDataHandler());
            if (showCatalog) {
                this.catalogView.setVisibility(View.VISIBLE);
                this.catalogView.setText(roomMemberWrapper.getFirstLetter());
            } else {
                this.catalogView.setVisibility(View.GONE);
            }
            TextView textView = this.nameView;
            // An empty or null display name falls back to the user id.
            if (TextUtils.isEmpty(name)) {
                name = userId;
            }
            textView.setText(name);
            IUserAvatarLoader userAvatarLoader = ImageLoaders.userAvatarLoader();
            Intrinsics.checkExpressionValueIsNotNull(this.itemView, "itemView");
            userAvatarLoader.loadByUserId(this.itemView.getContext(), userId, this.avatarView);
            // Clearing the checked-change listener means the setChecked below fires no callback
            // while the row is rebound.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(roomMemberWrapper.isSelected());
            this.dividerView.setVisibility(showDivider ? 0 : 8);
            // The click handler captures this wrapper and user id, so each bind replaces it with
            // one for the new member.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Toggle the selection and notify the listener
                    boolean selected = !checkBox.isChecked();
                    roomMemberWrapper.setSelected(selected);
                    OnItemCheckListener itemCheckListener = listener;
                    if (itemCheckListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(userId, "userId");
                        itemCheckListener.onSelectionChanged(userId, selected);
                    }
                    // The box is updated last, after the listener has been told.
                    checkBox.setChecked(selected);
                }
            });
        }
    }

    public final void setListener(@NotNull OnItemCheckListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.listener = callback;
    }

    /**
     * Callback for selection changes made by tapping a row, carrying the member's user id and the
     * new state.
     */
    public interface OnItemCheckListener {
        void onSelectionChanged(@NotNull String userId, boolean selected);
    }
}
