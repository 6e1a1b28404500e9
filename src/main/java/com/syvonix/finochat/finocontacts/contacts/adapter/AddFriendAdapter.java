/*
 * Shows FriendAdding entries in a RecyclerView, one row per entry, inflated from the add-friend
 * search layout and filled by AddFriendViewHolder.bind. The adapter keeps its own list: setFriends
 * copies the given entries into it and redraws every row, and clearFriends empties it and reports
 * the removed range.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.search.adapter.holder.AddFriendViewHolder;
import com.syvonix.finochat.model.contact.FriendAdding;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AddFriendAdapter extends RecyclerView.Adapter<AddFriendViewHolder> {

    @NotNull
    private final Activity activity;

    private List<FriendAdding> friends;

    public AddFriendAdapter(@NotNull Activity activity) {
        super();
        this.activity = activity;
        friends = new ArrayList<>();
    }

    public final void clearFriends() {
        // The size is read before clearing so the removal notice covers the rows that were there;
        // an empty list yields a zero-length range.
        int size = friends.size();
        friends.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onBindViewHolder(@NotNull AddFriendViewHolder holder, int position) {
        FriendAdding fa = friends.get(position);
        holder.bind(fa);
    }

    public final void setFriends(@NotNull List<FriendAdding> friends) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter until setFriends runs again.
        this.friends.clear();
        this.friends.addAll(friends);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }


    @Override
    @NotNull
    public AddFriendViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.finocontacts_item_add_friend_search, parent, false);
        return new AddFriendViewHolder(view);
    }
}
