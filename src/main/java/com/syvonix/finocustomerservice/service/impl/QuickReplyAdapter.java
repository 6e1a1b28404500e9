/*
 * RecyclerView adapter that lists quick replies followed by one footer row. Tapping a reply hands
 * its text to the callback. Tapping the footer hands an empty string to the callback unless the
 * custom-reply limit is reached. Long-pressing a custom reply offers deletion, which sends a
 * delete request and removes the row locally at once. The adapter owns the replies list and
 * changes it only through setReplies, addReply and removeReply, each of which sends the matching
 * change notice.
 */
package com.syvonix.finocustomerservice.service.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.utils.NetWorkUtils;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.Reply;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QuickReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NotNull
    private final Function1<String, Unit> callback;
    @NotNull
    private final Context context;
    private final List<Reply> replies;
    /**
     * View type ids: the footer is 1 and a reply is 2; getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    private final int viewTypeFooter = 1;
    private final int viewTypeReply = 2;

    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@Nullable View view) {
            super(view);
        }

        public final void bind(@NotNull final String data) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only non-system replies count toward the limit.
                    List<Reply> customReplies = new ArrayList<>();
                    for (Reply reply : replies) {
                        if (!reply.getSystem()) {
                            customReplies.add(reply);
                        }
                    }
                    // At most 30 custom replies
                    if (customReplies.size() == 30) {
                        Toast.makeText(getContext(), getContext().getString(R.string.add_reply_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        // The footer is always bound with an empty string, so the callback
                        // receives an empty string here.
                        getCallback().invoke(data);
                    }
                }
            });
        }
    }

    public final class ReplyViewHolder extends RecyclerView.ViewHolder {
        public ReplyViewHolder(@Nullable View view) {
            super(view);
        }

        public final void bind(@NotNull final Reply reply) {
            View view = this.itemView;
            TextView textView = (TextView) view.findViewById(R.id.tv_reply);
            textView.setText(reply.getReply());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    getCallback().invoke(reply.getReply());
                }
            });
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View pressed) {
                    PopupMenu menu = new PopupMenu(getContext(), pressed, 5);
                    menu.getMenuInflater().inflate(R.menu.menu_delete, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            // An offline delete is refused with a hint, and the row stays.
                            if (!NetWorkUtils.isNetworkConnected(getContext())) {
                                Toast.makeText(getContext(), getContext().getString(R.string.disconnected_hint), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // The delete result is ignored and failures are only logged, while the
                            // row is removed right away, so a failed request still drops the reply
                            // from the list.
                            ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.delReply(PosterApiKt.providePosterApi(), (String) null, reply.getRid(), 1, null))
                                    .subscribe(NoOpAction.INSTANCE, DeleteErrorLogger.INSTANCE);
                            // The position is looked up at click time because earlier removals may
                            // have shifted this reply since it was bound.
                            removeReply(replies.indexOf(reply));
                            return true;
                        }
                    });
                    // System replies cannot be deleted
                    if (reply.getSystem()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.del_system_reply_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        menu.show();
                    }
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    @NotNull
    public final Function1<String, Unit> getCallback() {
        return this.callback;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer. Example: 3 replies give 4 items, with replies at
        // positions 0 to 2 and the footer at 3; an empty list shows only the footer.
        return this.replies.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == this.replies.size()) {
            return this.viewTypeFooter;
        }
        return this.viewTypeReply;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // Holder types follow getItemViewType, so a position below the list size is always bound
        // to a ReplyViewHolder.
        if (position < this.replies.size()) {
            ((ReplyViewHolder) holder).bind(this.replies.get(position));
        } else {
            ((FooterViewHolder) holder).bind("");
        }
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        if (viewType == this.viewTypeFooter) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_footer, parent, false));
        }
        return new ReplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_reply, parent, false));
    }

    /**
     * Only the removed item is notified, so the other rows animate into place; the position must
     * lie within the list.
     */
    public final void removeReply(int position) {
        this.replies.remove(position);
        notifyItemRemoved(position);
    }

    public final void addReply(@NotNull Reply reply) {
        // New replies go to the top, at position 0.
        this.replies.add(0, reply);
        notifyItemInserted(0);
    }

    public final void setReplies(@NotNull List<Reply> list) {
        this.replies.clear();
        this.replies.addAll(list);
        // Full refresh, since the whole list may differ.
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public QuickReplyAdapter(@NotNull Context context, @NotNull Function1<? super String, Unit> callback) {
        this.context = context;
        // The unchecked cast narrows the declared function type; the adapter only ever passes
        // Strings to it.
        this.callback = (Function1<String, Unit>) callback;
        this.replies = new ArrayList<>();
    }
}
