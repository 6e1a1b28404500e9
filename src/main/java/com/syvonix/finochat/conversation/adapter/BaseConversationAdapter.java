/*
 * Base class for the conversation-list adapters. It tracks the RecyclerView it is attached to so
 * scrollToTop can reach that view's layout manager. It declares no-op hooks for a callback, models
 * and a network row, which subclasses override as needed. ConversationActionListener carries
 * invitation and popup-menu actions from the rows to the screen that owns the list.
 */
package com.syvonix.finochat.conversation.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.conversation.adapter.holder.BaseViewHolder;
import com.syvonix.finochat.conversation.model.BaseModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseConversationAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView, so
     * scrollToTop does nothing while the adapter is detached.
     */
    @Nullable
    private RecyclerView recyclerView;

    /**
     * Assumes a LinearLayoutManager. A list using another layout manager type fails the cast.
     */
    public final void scrollToTop() {
        RecyclerView recyclerView = this.recyclerView;
        LinearLayoutManager manager = (LinearLayoutManager)(recyclerView != null?recyclerView.getLayoutManager():null);
        // Scrolls only when the list is already at or near the top. A first visible position of 1
        // jumps to 0, while 5 leaves the list where the user scrolled it. An empty list reports
        // -1, which also passes.
        if(manager != null && manager.findFirstVisibleItemPosition() < 2) {
            manager.scrollToPosition(0);
        }

    }

    /** What the list screens call on any adapter; the adapters that keep such rows override them. */
    public void setCallback(@NotNull ConversationActionListener callback) {
    }

    public void setModels(@NotNull List<BaseModel> models) {
    }

    public void addNetworkModel() {
    }

    public void removeNetworkModel() {
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping the reference keeps the adapter from holding a view it no longer belongs to.
        this.recyclerView = (RecyclerView)null;
    }

    /**
     * Implemented by the list screen. ConversationListAdapter forwards invite accept and reject
     * events from its rows to this listener.
     */
    public interface ConversationActionListener {
        void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect);

        void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect);

        void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary roomSummary, @NotNull View view, boolean isDirect);
    }
}
