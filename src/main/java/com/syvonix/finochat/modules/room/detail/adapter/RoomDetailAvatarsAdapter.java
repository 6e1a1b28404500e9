/*
 * Shows one avatar cell per user ID from an ordered list, where list order is display order. The
 * avatar pixel size is fixed at construction and applied to each new cell; binding passes the ID
 * to the view holder, which loads the image, and sends clicks to the optional public listener. A
 * separate ID-to-name map is filled by addMembersWithName and emptied by itemRemove or clearAll.
 * Some mutators post precise change notices and others post none, leaving that to the caller.
 */
package com.syvonix.finochat.modules.room.detail.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.room.detail.model.RoomDetailViewHolder;
import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;

public class RoomDetailAvatarsAdapter extends RecyclerView.Adapter<RoomDetailViewHolder> {

    private static final int DEF_AVATAR_SIZE_IN_DP = 40;

    private LayoutInflater mInflater;
    private int mAvatarSize;
    private ArrayList<String> members = new ArrayList<>();
    private HashMap<String, String> membersWithNameMap = new HashMap<>();

    public RoomDetailAvatarsAdapter(Activity activity) {
        this(activity, DEF_AVATAR_SIZE_IN_DP);
    }

    public RoomDetailAvatarsAdapter(Activity activity, int avatarSizeInDp) {
        mInflater = LayoutInflater.from(activity);
        // Converted once from dp to pixels, e.g. 40 dp at density 2.0 gives 80 px, then reused for
        // every cell.
        mAvatarSize = DimensionsKt.dip(activity, avatarSizeInDp);
    }

    @Override
    public RoomDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_room_detail_avatar, parent, false);
        ViewGroup.LayoutParams params = ((ImageView) view.findViewById(R.id.room_member_avatar)).getLayoutParams();
        // Overrides the XML size so each avatar is a square of mAvatarSize pixels.
        params.width = params.height = mAvatarSize;
        return new RoomDetailViewHolder(view);
    }

    public HashMap<String, String> getMembersWithNameMap() {
        return membersWithNameMap;
    }

    @Override
    public void onBindViewHolder(RoomDetailViewHolder viewHolder, int position) {
        // The same user ID is the avatar source and the value reported to the click listener.
        viewHolder.setAvatar(members.get(position));
        final String userId = members.get(position);
        viewHolder.itemView.setOnClickListener(view -> {
            // The listener is read at click time, so one assigned after binding still receives
            // clicks.
            OnItemClickListener listener = onItemClickListener;
            if (listener != null) {
                listener.onItemClick(userId, position);
            }
        });
    }

    /**
     * add, addAll and clear change the list without notifying, so the caller must notify the
     * adapter.
     */
    public void add(String string) {
        members.add(string);
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void addAll(List<String> list) {
        members.addAll(list);
    }

    /**
     * A null list leaves the adapter empty; a full refresh is posted either way.
     */
    public void setAll(List<String> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        members.clear();
    }

    public void clearAll() {
        members.clear();
        membersWithNameMap.clear();
    }

    public void clearAllNotify() {
        clearAll();
        notifyDataSetChanged();
    }

    public void itemInserted(String userId) {
        // An ID already present is skipped, so repeated inserts leave one cell; a new ID goes at
        // the end and only that position is announced.
        int position = members.indexOf(userId);
        if (position == -1) {
            members.add(userId);
            notifyItemInserted(members.size() - 1);
        }
    }

    public void addMembersWithName(String userId, String userName) {
        membersWithNameMap.put(userId, userName);
        itemInserted(userId);
    }

    public void itemRemove(String userId) {
        // The name entry is removed even when the ID is not listed; the list removal and its
        // notice happen only for a present ID.
        membersWithNameMap.remove(userId);
        int index = members.indexOf(userId);
        if (index != -1) {
            members.remove(index);
            notifyItemRemoved(index);
        }

    }

    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String userId, int position);
    }
}
