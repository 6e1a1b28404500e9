/*
 * Holds the selected tag users and shows each one as a row with avatar, remark and a delete
 * control. setUsers replaces the list and addUsers appends to it with a range insert. Delete
 * clicks go through TagUserDeleteConsumer, which edits the same list through usersOf and reports
 * the removal. getUsers returns the backing list itself, so callers that change it must notify the
 * adapter themselves.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.TagsResultViewHolder;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class TagsResultAdapter extends RecyclerView.Adapter<TagsResultViewHolder> {

    @NotNull
    private final AppCompatActivity activity;
    private final ArrayList<TagUser> users;
    private final LayoutInflater inflater;

    @NotNull
    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(@NotNull TagsResultViewHolder holder, int position) {
        final TagUser user = this.users.get(position);
        // The avatar is loaded by the user's id into the holder's avatar view, using that view's
        // context.
        ImageLoaders.userAvatarLoader().loadByUserId(holder.getAvatar().getContext(), user.getToFcid(), holder.getAvatar());
        holder.getName().setText(user.getRemark());
        // Each bind adds a new click subscription; throttleFirst lets through the first click and
        // drops the rest for 200 ms, so a quick double tap reaches the consumer once.
        com.jakewharton.rxbinding2.view.RxView.clicks(holder.getDelete()).throttleFirst(200L, TimeUnit.MILLISECONDS).subscribe(new TagUserDeleteConsumer(user, this, position));
    }

    public final void addUsers(@NotNull List<TagUser> userList) {
        int start = this.users.size();
        this.users.addAll(userList);
        // The inserted range starts at the old size; example: 4 existing users plus 3 added
        // reports positions 4 to 6.
        this.notifyItemRangeInserted(start, userList.size());
    }

    @NotNull
    public final ArrayList<TagUser> getUsers() {
        return this.users;
    }

    public final void setUsers(@NotNull List<TagUser> userList) {
        this.users.clear();
        this.users.addAll(userList);
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.users.size();
    }


    @Override
    @NotNull
    public TagsResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.finocontacts_item_tags_result, parent, false);
        return new TagsResultViewHolder(v);
    }

    public TagsResultAdapter(@NotNull AppCompatActivity activity) {
        super();
        this.activity = activity;
        this.users = new ArrayList();
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        this.inflater = layoutInflater;
    }

    /**
     * Static access to the backing list for TagUserDeleteConsumer; it is the same list that
     * getUsers returns.
     */
    public static final ArrayList<TagUser> usersOf(TagsResultAdapter adapter) {
        return adapter.users;
    }

}
