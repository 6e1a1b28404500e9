/*
 * RecyclerView adapter for the conversation list. It keeps its own list of models and delegates
 * view-type choice, holder creation and binding to an ItemViewFactory built for the current
 * session. Invite rows get this adapter as their callback, and the adapter forwards accept and
 * reject events to the ConversationActionListener set by the screen. The session must exist when
 * the adapter is constructed, because the factory is bound to it for the adapter's whole life.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.holder.BaseViewHolder;
import com.syvonix.finochat.conversation.adapter.holder.InviteViewHolder;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationListAdapter extends DefaultConversationAdapter implements InviteViewHolder.InviteCallback {

    /**
     * Stays null until setCallback runs, so invite actions before that are dropped without error.
     */
    private BaseConversationAdapter.ConversationActionListener callback;

    @NotNull
    private final Context context;
    /**
     * Owned by the adapter and only changed through setItems, so the caller's list can change
     * afterwards without affecting the rows shown.
     */
    private final List<BaseModel> items;
    /**
     * Maps models to view types and holders. It is built once in the constructor with the session
     * current at that time.
     */
    private final ItemViewFactory itemFactory;

    public void setCallback(@NotNull BaseConversationAdapter.ConversationActionListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Binding is delegated entirely, and the factory passes the model to the holder's bind
        // method.
        this.itemFactory.bindViewHolder(holder, (BaseModel)this.items.get(position));
    }

    /**
     * Clears and refills the list and then redraws every row, with no item-level diff.
     */
    public void setItems(@NotNull List<? extends BaseModel> models) {
        Intrinsics.checkParameterIsNotNull(models, "models");
        this.items.clear();
        this.items.addAll(models);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the model's type through the factory: types 1, 2 and 3 keep their value and
        // anything else becomes 0, which selects the invite row.
        BaseModel model = (BaseModel)this.items.get(position);
        return this.itemFactory.getViewType(model);
    }

    @Override
    public void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        // Reads the field into a local once, so the null check and the call use the same listener.
        BaseConversationAdapter.ConversationActionListener listener = this.callback;
        if(listener != null) {
            listener.onAcceptInvitation(session, roomId, roomName, isDirect);
        }

    }

    @Override
    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Each invite holder gets this adapter as its callback at creation, so events reach the
        // screen through onAcceptInvitation and onRejectInvitation without any per-bind wiring.
        BaseViewHolder holder = this.itemFactory.createViewHolder(parent, viewType);
        if(holder instanceof InviteViewHolder) {
            ((InviteViewHolder)holder).setCallback((InviteViewHolder.InviteCallback)this);
        }

        return holder;
    }

    @Override
    public void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        BaseConversationAdapter.ConversationActionListener listener = this.callback;
        if(listener != null) {
            listener.onRejectInvitation(session, roomId, roomName, isDirect);
        }

    }

    /**
     * Must run while a session is active. With no current session it throws a NullPointerException
     * instead of building a factory.
     */
    public ConversationListAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.items = (List)(new ArrayList());
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ItemViewFactory factory = new ItemViewFactory(this.context, currentSession);
        // Registers view type 0 for invite rows and type 2 for category rows. Types 1 and 3 have
        // no registration, so the factory falls back to its default summary row for them.
        factory.register(0, InviteSummaryCreator.INSTANCE, R.layout.fc_item_invite_summary);
        factory.register(2, CategoryCreator.INSTANCE, R.layout.fc_item_category);
        this.itemFactory = factory;
    }
}
