/*
 * Displays a horizontal-style strip of avatars for the currently selected rooms and reports avatar
 * taps to an optional listener. The adapter keeps the list passed to its constructor as its data.
 * addSummary, removeSummary and clear edit that shared list and send the matching fine-grained
 * change notices. Each bind looks the room up in the session store by id before drawing its
 * avatar.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.room.detail.model.RoomDetailViewHolder;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomAvatarAdapter extends RecyclerView.Adapter<RoomDetailViewHolder> {
   /**
    * Held by reference, not copied, so edits made here are visible to whoever passed the list in
    * and the reverse.
    */
   private final ArrayList<RoomSummary> selectedList;
   private final IMXStore store;
   /**
    * Optional; it is read at tap time, so a listener set after rows are bound still receives
    * clicks.
    */
   @Nullable
   private RoomAvatarAdapter.OnItemClickListener listener;
   private final Context context;
   private LayoutInflater mInflater;

   // Created on first use.
   private final LayoutInflater getMInflater() {
      if (this.mInflater == null) {
         this.mInflater = LayoutInflater.from(this.getContext());
      }
      return this.mInflater;
   }
   public RoomAvatarAdapter(@NotNull Context context, @NotNull ArrayList<RoomSummary> selectedList) {
      super();
      this.context = context;
      this.selectedList = selectedList;

      // The store is fetched once from the session current at construction.
      this.store = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
   }

   @Override
   @NotNull
   public RoomDetailViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      View view = this.getMInflater().inflate(com.syvonix.finochat.sdkcommon.R.layout.item_room_detail_avatar, parent, false);
      return new RoomDetailViewHolder(view);
   }

   @Override
   public void onBindViewHolder(@NotNull final RoomDetailViewHolder holder, int position) {
      Object item = this.selectedList.get(position);
      final RoomSummary summary = (RoomSummary)item;
      String roomId = summary.getRoomId();
      // The avatar is resolved from the store by room id rather than from the summary itself.
      Room room = this.store.getRoom(roomId);
      holder.setAvatar(room);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            RoomAvatarAdapter.OnItemClickListener clickListener = RoomAvatarAdapter.this.getOnItemClickListener();
            if(clickListener != null) {
               // getAdapterPosition is read at tap time, so it reflects inserts and removals made
               // after this row was bound.
               clickListener.onItemClick(summary, holder.getAdapterPosition());
            }

         }
      });
   }

   @Override
   public int getItemCount() {
      return this.selectedList.size();
   }

   public final void addSummary(@NotNull RoomSummary summary) {
      this.selectedList.add(summary);
      // The new item is always last. For example, a list growing from 3 to 4 items reports an
      // insert at index 3.
      this.notifyItemInserted(this.selectedList.size() - 1);
   }

   public final void removeSummary(@NotNull RoomSummary summary) {
      // The index is captured before removal, because the item can no longer be found afterwards.
      // remove deletes only the first equal element.
      int pos = this.selectedList.indexOf(summary);
      this.selectedList.remove(summary);
      this.notifyItemRemoved(pos);
   }

   public final void clear() {
      // The count is read before clearing. For example, 5 items produce a removal notice for
      // positions 0 through 4.
      int size = this.selectedList.size();
      this.selectedList.clear();
      this.notifyItemRangeRemoved(0, size);
   }

   @NotNull
   public final Context getContext() {
      return this.context;
   }

   @Nullable
   public final RoomAvatarAdapter.OnItemClickListener getOnItemClickListener() {
      return this.listener;
   }

   public final void setOnItemClickListener(@Nullable RoomAvatarAdapter.OnItemClickListener listener) {
      this.listener = listener;
   }

   public interface OnItemClickListener {
      void onItemClick(@NotNull RoomSummary summary, int position);
   }
}
