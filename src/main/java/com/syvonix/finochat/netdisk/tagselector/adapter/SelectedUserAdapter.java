/*
 * Keeps an ordered list of selected user IDs and shows one avatar row per ID. addUser and
 * removeUser change single rows with matching insert and remove notifications. replaceUsers and
 * clear change the list as a whole.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.adapter2.MemberAvatarHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedUserAdapter extends RecyclerView.Adapter<MemberAvatarHolder> {

    private final LayoutInflater inflater;
    /**
     * Row order is insertion order. getSelectedUsers hands out this same list, so edits made
     * through it skip adapter notifications.
     */
    private ArrayList<String> selectedUsers;

    public SelectedUserAdapter(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        LayoutInflater from = LayoutInflater.from(activity);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(activity)");
        this.inflater = from;
        this.selectedUsers = new ArrayList<>();
    }

    public final void clear() {
        // The remove range is announced before clearing because its length comes from the current
        // size. With three users the range is (0, 3); after clear() it would be (0, 0).
        notifyItemRangeRemoved(0, selectedUsers.size());
        selectedUsers.clear();
    }

    @Override
    public void onBindViewHolder(@NotNull MemberAvatarHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        Object userId = selectedUsers.get(position);
        Intrinsics.checkExpressionValueIsNotNull(userId, "mSelectedUsers[position]");
        // Each row loads the avatar for its user ID.
        viewHolder.loadAvatar((String) userId);
    }

    public final void addUser(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // Duplicates are ignored: adding c to [a, b] notifies position 2, while adding a again
        // changes nothing.
        if (!selectedUsers.contains(userId)) {
            selectedUsers.add(userId);
            notifyItemInserted(selectedUsers.size() - 1);
        }
    }

    /**
     * If replace is true the list is replaced, otherwise the new IDs are appended. Every row is
     * then redrawn.
     */
    public final void replaceUsers(@NotNull List<String> list, boolean replace) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // Unlike addUser, this method makes no duplicate check.
        if (replace) {
            selectedUsers.clear();
        }
        selectedUsers.addAll(list);
        notifyDataSetChanged();
    }

    @NotNull
    public final ArrayList<String> getSelectedUsers() {
        return selectedUsers;
    }

    public final void removeUser(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        int indexOf = selectedUsers.indexOf(userId);
        // indexOf returns -1 for an unknown ID, in which case nothing is removed or notified.
        if (indexOf != -1) {
            selectedUsers.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }

    @Override
    public int getItemCount() {
        return selectedUsers.size();
    }

    @Override
    @NotNull
    public MemberAvatarHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = inflater.inflate(R.layout.fc_item_room_detail_avatar, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        return new MemberAvatarHolder(inflate);
    }
}
