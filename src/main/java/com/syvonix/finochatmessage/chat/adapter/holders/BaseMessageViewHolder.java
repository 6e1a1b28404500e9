/*
 * Base for chat message row holders: the constructor takes the row's context from its view, and
 * init then stores the list adapter, the session, the session's own user id, the media cache and
 * an optional item listener, and returns the holder for chaining. The session, cache, adapter and
 * user id stay unset until init runs. Until then their getters, isSender(Event), onBind and
 * getRowType throw UninitializedPropertyAccessException. Subclasses override onBind, and the base
 * version reports each bound row to the adapter's row binder.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.convo.adapter.MessageAdapter;
import com.syvonix.finochatmessage.convo.adapter.MessageRowBinder;
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.internal.Intrinsics;

@Keep
public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * May stay null when init gets no listener; subclasses read it through
     * getMMessageItemListener.
     */
    @Nullable
    private MessageAdapter.MessageListener mMessageItemListener;

    /**
     * Final and set once in the constructor, so unlike the fields below it can be read before
     * init.
     */
    @NotNull
    private final Context mContext;
    /**
     * Declared non-null but left unset until init; the getters below turn a read before init into
     * an UninitializedPropertyAccessException that names the field.
     */
    @NotNull
    protected MXSession mSession;
    @NotNull
    protected MXMediasCache mMediasCache;
    @NotNull
    protected MessagesListAdapter mAdapter;
    @NotNull
    protected String mUserId;


    @Nullable
    protected final MessageAdapter.MessageListener getMMessageItemListener() {
        return this.mMessageItemListener;
    }

    protected final void setMMessageItemListener(@Nullable MessageAdapter.MessageListener messageListener) {
        this.mMessageItemListener = messageListener;
    }

    @NotNull
    protected final Context getMContext() {
        return this.mContext;
    }

    @NotNull
    protected final MXSession getMSession() {
        MXSession session = this.mSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSession");
        }
        return session;
    }

    protected final void setMSession(@NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(session, "<set-?>");
        this.mSession = session;
    }

    @NotNull
    protected final MXMediasCache getMMediasCache() {
        MXMediasCache mediasCache = this.mMediasCache;
        if (mediasCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediasCache");
        }
        return mediasCache;
    }

    protected final void setMMediasCache(@NotNull MXMediasCache mediasCache) {
        Intrinsics.checkParameterIsNotNull(mediasCache, "<set-?>");
        this.mMediasCache = mediasCache;
    }

    @NotNull
    protected final MessagesListAdapter getMAdapter() {
        MessagesListAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        return adapter;
    }

    protected final void setMAdapter(@NotNull MessagesListAdapter adapter) {
        Intrinsics.checkParameterIsNotNull(adapter, "<set-?>");
        this.mAdapter = adapter;
    }

    @NotNull
    protected final String getMUserId() {
        String userId = this.mUserId;
        if (userId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserId");
        }
        return userId;
    }

    protected final void setMUserId(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        this.mUserId = userId;
    }

    /**
     * Must run after construction and before binding. The user id is read from the session here,
     * so switching sessions needs another init call. A null adapter, session, cache or session
     * user id throws at once, while a null listener is allowed.
     */
    @NotNull
    public BaseMessageViewHolder init(@NotNull MessagesListAdapter adapter, @NotNull MXSession session, @NotNull MXMediasCache cache, @Nullable MessageAdapter.MessageListener messageItemListener) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(session, "session");
        Intrinsics.checkParameterIsNotNull(cache, "mediasCache");

        this.mAdapter = adapter ;
        this.mSession = session;
        String myUserId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
        this.mUserId = myUserId;
        this.mMediasCache = cache;

        this.mMessageItemListener = messageItemListener;
        return this;
    }

    // Outgoing rows use positive view types, incoming rows negative ones.
    protected final boolean isSender() {
        return this.getItemViewType() > 0;
    }

    /**
     * Compares the event's sender with the stored user id. Because the id is non-null after init,
     * a null sender gives false instead of throwing. Unlike isSender(), this checks the event
     * itself rather than the sign of the view type.
     */
    protected final boolean isSender(@NotNull Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        String sender = event.getSender();
        String userId = this.mUserId;
        if (userId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserId");
        }
        return Intrinsics.areEqual(userId, sender);
    }

    /**
     * Overrides should call this so that the adapter's row binder, when one is set, learns the row
     * is now shown; when no binder is set, the call does nothing.
     */
    public void onBind(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        MessageAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        MessageRowBinder rowBinder = adapter.getRowClickListener();
        if (rowBinder != null) {
            rowBinder.onEventDisplayed(row);
        }

    }

    /**
     * Removes the incoming/outgoing sign from the adapter's view type at this holder's position at
     * call time, e.g. -5 and 5 both give 5.
     */
    protected final int getRowType() {
        MessagesListAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        return Math.abs(adapter.getItemViewType(this.getAdapterPosition()));
    }


    /**
     * Fails fast on a null view and caches its context, the only state ready before init.
     */
    public BaseMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        this.mContext = context;
    }
}
