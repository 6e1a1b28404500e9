/*
 * Shows room members grouped into sections by the upper-cased first letter of each member. A
 * section starts at the first row carrying a given letter, found by a linear scan. Each bind
 * passes those section flags to the view holder, together with the power level, the checkable
 * mode, the selected user ids and the room. Row events come back from each holder through the
 * EventCallback methods and are forwarded to the optional MemberActionListener, so they are
 * dropped while no listener is set. setMembers, setCheckable and removeMember change state and
 * then notify RecyclerView.
 */
package com.syvonix.finochatmessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.model.RoomMemberViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.gallarel.androidsdk.data.Room;

public class RoomMemberAdapter extends RecyclerView.Adapter<RoomMemberViewHolder>
        implements RoomMemberViewHolder.EventCallback {

    public List<RoomMemberWrapper> members;
    private LayoutInflater inflater;
    private boolean checkable;
    /**
     * The caller's set is kept by reference, not copied, so changes the caller makes show up on
     * the next bind.
     */
    private Set<String> selectedUserIds;
    private Room room;

    private int powerLevel;

    public interface MemberActionListener {

        void onItemCheckedChanged(String userId, boolean isSelected);

        void onSelectRemind(String userId, String name);

        void onGotoPersonInfoPage(String userId, String isAdmin);

        void onTransferRoomOwner(String userId, String name);
    }

    private MemberActionListener listener;

    /**
     * True when this row is the first one with its letter: first letters A, A, B give true at 0
     * and 2 and false at 1.
     */
    private boolean isSectionStart(int position) {
        int firstLetterCurrent = getSectionLetter(position);
        int sectionPosition = getSectionPosition(firstLetterCurrent);
        return position == sectionPosition;
    }

    /**
     * True only when a next row exists and does not start a new section. With A, A, B this gives
     * true at 0, and false at 1 and at 2, the final row.
     */
    private boolean isLastInSection(int position) {
        return position < members.size() - 1 && !isSectionStart(position + 1);
    }

    /**
     * Returns the char code of the upper-cased first letter, or -1 for an empty list or an out-of-range
     * position.
     */
    public int getSectionLetter(int position) {
        if (members != null && !members.isEmpty() && position < members.size()) {
            return members.get(position).getFirstLetter().toUpperCase().charAt(0);
        }
        return -1;
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public RoomMemberAdapter(
            Context context,
            int powerLevel,
            Set<String> selectedUserIds,
            Room room) {
        inflater = LayoutInflater.from(context);
        members = new ArrayList<>();
        this.powerLevel = powerLevel;
        this.selectedUserIds = selectedUserIds;
        this.room = room;
    }

    public void setMembers(List<RoomMemberWrapper> members) {
        // Copies into the adapter's own list, so later changes to the argument do not reach the
        // adapter; a null argument makes addAll throw.
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /**
     * Scans from the top and returns the first index whose upper-cased first letter equals the
     * given char code, or -1. Each bind calls this, so binding one row takes time linear in the
     * member count. Every first letter must be non-empty, or charAt(0) throws.
     */
    public int getSectionPosition(int letter) {
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < getItemCount(); i++) {
                if (members.get(i).getFirstLetter().toUpperCase().charAt(0) == letter) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RoomMemberViewHolder holder, int position) {
        holder.onBind(members.get(position),
                powerLevel,
                isSectionStart(position),
                isLastInSection(position),
                checkable,
                selectedUserIds,
                room);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public RoomMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_room_member, parent, false);
        RoomMemberViewHolder holder = new RoomMemberViewHolder(view);
        // The adapter receives every holder's events, and the four callbacks below relay them to
        // the listener.
        holder.setEventCallback(this);
        return holder;
    }

    @Override
    public void onGotoPersonInfoPage(String userId, String isAdmin) {
        if (listener != null) {
            listener.onGotoPersonInfoPage(userId, isAdmin);
        }
    }

    @Override
    public void onItemCheckedChanged(String userId, boolean isSelected) {
        if (listener != null) {
            listener.onItemCheckedChanged(userId, isSelected);
        }
    }

    @Override
    public void onSelectRemind(String userId, String name) {
        if (listener != null) {
            listener.onSelectRemind(userId, name);
        }
    }

    @Override
    public void onTransferRoomOwner(String userId, String name) {
        if (listener != null) {
            listener.onTransferRoomOwner(userId, name);
        }
    }

    public void removeMember(String userId) {
        // position counts only the rows kept so far, so it always matches the current adapter
        // index after earlier removals. Every matching row is removed: u1 out of [u1, u2, u1]
        // notifies removal at 0 and then at 1.
        int position = 0;
        Iterator<RoomMemberWrapper> iterator = members.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getRoomMember().getUserId(), userId)) {
                iterator.remove();
                notifyItemRemoved(position);
            } else {
                position++;
            }
        }
    }
}
