/*
 * A placeholder base adapter that reports no items and throws if asked to create or bind a row.
 * Usable list adapters, such as ConversationListAdapter, extend it and override all three methods.
 */
package com.syvonix.finochat.conversation.adapter;

import android.view.ViewGroup;

import com.syvonix.finochat.conversation.adapter.holder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

public class DefaultConversationAdapter extends BaseConversationAdapter<BaseViewHolder> {

    @Override
    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        throw new IllegalStateException("This adapter cannot be used, use ConversationListAdapter or VipConversationAdapter instead");
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
        throw new IllegalStateException("This adapter cannot be used, use ConversationListAdapter or VipConversationAdapter instead");
    }

    /**
     * With a count of 0, RecyclerView never calls the two throwing methods above, so attaching
     * this class directly shows an empty list rather than crashing.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

}
