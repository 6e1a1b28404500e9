/*
 * Abstract RecyclerView adapter for message rows. It holds three optional collaborators: a row
 * binder, a message listener and the text holder whose selection is shown. Row storage is left to
 * subclasses. Its two concrete row operations are thin wrappers: showRow calls updateRow with
 * notification on, and prependRow calls insertRow at position 0. Subclasses supply all row lookup,
 * insertion, removal, selection, loading and playback through the abstract methods, while
 * MessageListener is a callback contract this class only stores.
 */
package com.syvonix.finochatmessage.convo.adapter;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder3;
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.ProxyFor;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.RoomMember;

import kotlin.jvm.internal.Intrinsics;

public abstract class MessageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Methods that pass an adapter pass a MessagesListAdapter rather than this class.
     * onMemberLongClick and onRowTouch return a boolean to their caller, while every other
     * callback returns nothing.
     */
    public interface MessageListener {
        void onStateChanged(boolean enabled);

        void onRowsChanged(@NotNull List<? extends MessageRow> rows);

        void onFlagsChanged(boolean first, boolean second);

        void onEventAction(@NotNull MessagesListAdapter adapter, @NotNull Event event);

        void onEventRangeAction(@NotNull MessagesListAdapter adapter, @NotNull Event event, @NotNull String text, int start, int end);

        void onMemberClick(@NotNull View view, @NotNull RoomMember member, @Nullable ProxyFor proxyFor);

        boolean onMemberLongClick(@Nullable View view, @NotNull RoomMember member);

        boolean onRowTouch(@NotNull MessagesListAdapter adapter, @NotNull View view, @NotNull PointF point, @NotNull MessageRow row, int position);

        void onItemChildClick(@NotNull MessagesListAdapter adapter, @NotNull RecyclerView.ViewHolder holder, @NotNull View view, @NotNull MessageRow row, int position);

        void onLoadingChanged(boolean loading);

        void onRowToggled(@NotNull MessageRow row, boolean checked);

        void onUrlAction(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull String fourth);

        void onRowViewClick(@NotNull View view, @NotNull MessageRow row);

        void onWidgetAction(@NotNull ConvoMessage message, @NotNull ConvoLayout layout, @NotNull BaseWidget widget);
    }

    @Nullable
    public final MessageRowBinder getRowClickListener() {
        return this.rowClickListener;
    }

    /**
     * Replaces the single stored binder, since there is no list of binders; passing null clears
     * it.
     */
    public final void addMessageRowBinder(@Nullable MessageRowBinder listener) {
        this.rowClickListener = listener;
    }

    @Nullable
    public final MessageListener getMessageListener() {
        return this.messageListener;
    }

    /**
     * Replaces any earlier listener; passing null detaches it.
     */
    public final void setMessageListener(@Nullable MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * The text row whose text selection is shown; one at a time.
     */
    @Nullable
    public final TextMessageViewHolder3 getSelectedTextHolder() {
        return this.selectedTextHolder;
    }

    /**
     * Only the reference is stored; the previously stored holder is not told anything here.
     */
    public final void setSelectedTextHolder(@Nullable TextMessageViewHolder3 holder) {
        this.selectedTextHolder = holder;
    }

    public final void showRow(@NotNull MessageRow messageRow) {
        Intrinsics.checkParameterIsNotNull(messageRow, "messageRow");
        // Notification is always on here; a caller that wants a silent update calls updateRow with
        // false directly.
        this.updateRow(messageRow, true);
    }

    public final void prependRow(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        // Position 0 is passed as given; whether header rows counted by getHeaderCount shift it is
        // decided by the subclass's insertRow.
        this.insertRow(0, row);
    }

    public abstract int getSelectedCount();

    public abstract void selectRow(@NotNull MessageRow row);

    public abstract int getHeaderCount();

    @NotNull
    public abstract List<MessageRow> getRows();

    /**
     * Accepts a null id and may return null.
     */
    @Nullable
    public abstract MessageRow findRowById(@Nullable String id);

    @Nullable
    public abstract MessageRow findRowByEvent(@NotNull Event event);

    @NotNull
    public abstract MessageRow getRow(int position);

    /**
     * Accepts a null row.
     */
    public abstract int indexOfRow(@Nullable MessageRow row);

    /**
     * showRow relies on this with notify set to true.
     */
    public abstract void updateRow(@NotNull MessageRow row, boolean notify);

    public abstract void replaceEvent(@NotNull Event event, @NotNull String oldEventId);

    /**
     * prependRow relies on this with position 0.
     */
    public abstract void insertRow(int position, @NotNull MessageRow row);

    public abstract void clearRows();

    public abstract void refreshLayout();

    public abstract void setFocusedRow(@Nullable MessageRow row);

    public abstract void removeRow(@NotNull MessageRow row);

    public abstract void removeRowById(@NotNull String id);

    public abstract boolean hasMore();

    public abstract void setLoadingMore(boolean loading);

    public abstract void setSelectionMode(boolean enabled);

    public abstract void deselectAll();

    public abstract void renderRow(@NotNull RecyclerView recyclerView, @NotNull MessageRow row);

    public abstract void stopPlayback();

    @NotNull
    public abstract List<MessageRow> getPendingRows();

    public abstract void releaseResources();

    /**
     * All three fields start null and change only through the setters above.
     */
    @Nullable private MessageRowBinder rowClickListener;
    @Nullable private MessageListener messageListener;
    @Nullable private TextMessageViewHolder3 selectedTextHolder;
}
