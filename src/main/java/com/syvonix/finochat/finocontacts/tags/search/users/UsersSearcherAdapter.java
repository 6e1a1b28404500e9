/*
 * RecyclerView adapter that lists the users picked in a tag search. Each row shows the user's
 * avatar, loaded by the getToFcid id, and the remark as its name, plus a delete button. A delete
 * removes that user from this adapter's own list, reports the removal to the activity when it
 * implements UsersPreviewSearcherCallback, and then refreshes every row. setResults replaces the
 * whole list.
 */
package com.syvonix.finochat.finocontacts.tags.search.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.search.result.model.UsersPreviewSearcherCallback;
import com.syvonix.finochat.finocontacts.contact.tags.search.result.model.UsersSearcherViewHolder;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsersSearcherAdapter extends RecyclerView.Adapter<UsersSearcherViewHolder> {
    public UsersSearcherAdapter(@NotNull BaseActivity activity) {
        super();
        this.activity = activity;
        this.results = new ArrayList<>();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        this.inflater = layoutInflater;
    }
    
    @NotNull
    public final BaseActivity getActivity() {
        return activity;
    }
    
    @Override
    public void onBindViewHolder(@NotNull UsersSearcherViewHolder holder, int position) {
        TagUser tagUser = results.get(position);
        ImageLoaders.userAvatarLoader().loadByUserId(holder.getAvatar().getContext(), tagUser.getToFcid(), holder.getAvatar());
        holder.getName().setText(tagUser.getRemark());
        // The listener is set again on every bind, so a recycled holder always deletes the user it
        // is showing now.
        holder.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Removes by object rather than by position, so a position that changed since
                // binding cannot remove the wrong row.
                UsersSearcherAdapter.this.results.remove(tagUser);
                BaseActivity currentActivity = UsersSearcherAdapter.this.getActivity();
                // The cast and the onRemove call happen only when the activity implements the
                // callback. Other activities just see the row vanish.
                if ((currentActivity instanceof UsersPreviewSearcherCallback) == (1 == 1)) {
                    ((UsersPreviewSearcherCallback)UsersSearcherAdapter.this.getActivity()).onRemove(tagUser);
                }
    
                // Runs after the host is told, so the list has already shrunk when the rows are
                // redrawn.
                UsersSearcherAdapter.this.notifyDataSetChanged();
            }
        });
    }
    
    public final void setResults(@Nullable List<TagUser> results) {
        // A null argument keeps the current rows, while an empty list clears them.
        if (results == null) {
            return;
        }
        this.results.clear();
        this.results.addAll(results);
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return results.size();
    }
    
    @Override
    @NotNull
    public UsersSearcherViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = this.inflater.inflate(R.layout.finocontacts_item_tags_result, parent, false);
        return new UsersSearcherViewHolder(v);
    }
    
    @NotNull
    private final BaseActivity activity;
    /**
     * Copied into by setResults and shrunk by delete clicks. It is the only source for binding and
     * for the item count.
     */
    private final ArrayList<TagUser> results;
    private final LayoutInflater inflater;
}
