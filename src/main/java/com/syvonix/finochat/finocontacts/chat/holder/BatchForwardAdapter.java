/*
 * Feeds a RecyclerView with message preview rows, one MessageViewHolder per message, built from
 * the batch forward preview layout. setItems fills the adapter's own list, and each bind passes
 * the message at that position plus a flag that is true only for the final row.
 */
package com.syvonix.finochat.finocontacts.chat.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class BatchForwardAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Owned list: setItems replaces its contents, so later edits to the caller's list do not reach
     * the adapter.
     */
    private final ArrayList<Message> items = new ArrayList<>();

    public BatchForwardAdapter(@NotNull Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NotNull MessageViewHolder holder, int position) {
        Message message = items.get(position);
        // With three items, only position 2 gets true here; on every other row the flag is false.
        holder.bindMessage(message, position == getItemCount() - 1);
    }

    @NotNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.finocontacts_item_batch_forward_preview, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void setItems(@NotNull List<? extends Message> list) {
        // Clearing before adding makes this a full replacement rather than an append.
        items.clear();
        items.addAll(list);
    }

}
