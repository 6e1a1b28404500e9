/*
 * Lists rooms as contact-style rows with a visible checkbox for multi-selection. The rows come
 * from updateRooms, which copies the given summaries into the adapter's own list. Each row's
 * checked state is read from the caller's selected list on every bind, and taps go to
 * ItemClickListener, which flips the box and tells the SelectionListener. The selected list is
 * never modified in this class; the listener is expected to keep it in step with selections.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class SelectableRoomAdapter extends RecyclerView.Adapter<ContactsViewHolder> {

    private final Context context;
    private final SelectionListener listener;
    /**
     * Held by reference from the caller and only read here, to set checkboxes and to decide on
     * each tap whether it selects or deselects.
     */
    private final ArrayList<RoomSummary> selectedList;
    /**
     * Owned by the adapter; updateRooms copies into it, so later changes to the caller's list do
     * not affect the rows.
     */
    private final ArrayList<RoomSummary> rooms;
    private final IMXStore store;
    private LayoutInflater mInflater;

    // Created on first use.
    private final LayoutInflater getMInflater() {
        if (this.mInflater == null) {
            this.mInflater = LayoutInflater.from(this.context);
        }
        return this.mInflater;
    }

    public SelectableRoomAdapter(@NotNull Context context, @NotNull SelectionListener listener, @NotNull ArrayList<RoomSummary> selectedList) {
        super();
        this.context = context;
        this.listener = listener;
        this.selectedList = selectedList;
        this.rooms = new ArrayList<>();

        this.store = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
    }

    @Override
    @NotNull
    public ContactsViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.getMInflater().inflate(R.layout.finocontacts_item_contacts, parent, false);
        ContactsViewHolder holder = new ContactsViewHolder(view);
        // Set when the holder is created, so every row, including recycled ones, shows a checkbox.
        holder.getCheckBox().setVisibility(View.VISIBLE);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NotNull ContactsViewHolder holder, int position) {
        Object item = this.rooms.get(position);
        final RoomSummary summary = (RoomSummary)item;
        Room room = this.store.getRoom(summary.getRoomId());
        // Throws if there is no current session, because the avatar loader and display name both
        // need it.
        ImageLoaders.roomAvatarLoader().load(this.context, Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()), room, holder.getAvatar());
        TextView nameView = holder.getName();
        Context context = this.context;
        MXSession session = Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession());
        nameView.setText(RoomUtils.getRoomDisplayName(context, session, room));
        // Recycled holders keep their old checkbox state, so the state is set again from the
        // selected list on every bind.
        boolean isSelected = this.selectedList.contains(summary);
        holder.getCheckBox().setChecked(isSelected);
        holder.itemView.setOnClickListener(new ItemClickListener(holder, this, room, summary));
    }

    /**
     * Static accessors through which ItemClickListener reaches this adapter's selected list and
     * listener.
     */
    public static final ArrayList getSelectedList(SelectableRoomAdapter adapter) {
        return adapter.selectedList;
    }

    public static final SelectionListener getListener(SelectableRoomAdapter adapter) {
        return adapter.listener;
    }

    public final void updateRooms(@Nullable List<? extends RoomSummary> rooms, boolean insert) {
        // Null is ignored and the current rows stay on screen.
        if (rooms == null) {
            return;
        }

        this.rooms.clear();
        this.rooms.addAll(rooms);
        if (insert) {
            // insert=true announces all rows as inserted starting at 0. For example, 4 rooms
            // become an insert of positions 0 to 3, which only matches an adapter that was empty
            // beforehand.
            this.notifyItemRangeInserted(0, rooms.size());
        } else {
            this.notifyDataSetChanged();
        }

    }

    public final void deselectRoom(@NotNull RoomSummary summary) {
        int position = this.rooms.indexOf(summary);
        // Schedules a rebind of that row, whose checkbox is then set from the selected list,
        // before the listener is told of the deselection.
        this.notifyItemChanged(position);
        this.listener.onRoomDeselected(summary);
    }

    public int getItemCount() {
        return this.rooms.size();
    }

}
