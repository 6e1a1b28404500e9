/*
 * Binds one friend entry (id and name) into a list row that works in one of two modes, chosen once
 * in the constructor: tapping opens the friend's profile, or the row acts as a check box. In
 * selection mode the callback owns the state: it supplies the ids already joined and the current
 * candidates, and it is told whenever a row is selected or removed. Because holders are recycled,
 * every bind rebuilds the check box look and the click handler from the callback's lists.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import java.util.List;

public class FriendViewHolder extends RecyclerView.ViewHolder {

    private final TextView mName;
    private final ImageView mAvatar;
    private final CheckBox mCheckBox;
    private final Drawable mDrawable;
    private final int mMode;
    private ContactsCallback mCallback;

    public FriendViewHolder(View view, int mode, ContactsCallback callback) {
        super(view);
        mName = view.findViewById(R.id.nickname);
        mAvatar = view.findViewById(R.id.iv_avatar);
        mCheckBox = view.findViewById(R.id.check_box);
        // Loaded once per holder and shown only behind the check box of members who have already
        // joined.
        mDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_checkbox_uncheckable);
        mMode = mode;
        // 258: selection mode with check boxes
        if (mode == 258) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCallback = callback;
        }

    }

    public void onBind(FriendAdding item) {
        final String fcid = item.getFcid();
        final String nickName = item.getName();
        mName.setText(nickName);
        ImageLoaders.userAvatarLoader().loadByUserId(itemView.getContext(), fcid, mAvatar);
        // 257: clicking an item opens the friend's profile
        if (mMode == 257) {
            itemView.setOnClickListener(v -> openProfile(fcid, nickName, v));
        } else {
            // Rows for joined members are drawn with the fixed drawable and made unclickable;
            // every other id falls through to the normal selectable state.
            List<String> membersJoined = mCallback.membersJoined();
            if (membersJoined != null && membersJoined.contains(fcid)) {
                mCheckBox.setBackground(mDrawable);
                mCheckBox.setClickable(false);
                itemView.setClickable(false);
            } else {
                List<String> candidateList = mCallback.candidatesList();
                // Clearing the background matters because this holder may have been bound to a
                // joined member before and would otherwise keep that drawable.
                mCheckBox.setBackground(null);
                // The checked state comes from the candidate list, so a row scrolled away and back
                // is redrawn correctly: if the candidates hold "u1", the row for "u1" binds
                // checked.
                mCheckBox.setChecked(candidateList != null && candidateList.contains(fcid));
                mCheckBox.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(v -> toggleSelection(fcid, nickName, v));
            }
        }
    }

    /**
     * The profile screen receives the id under "userId" and the nickname under "name".
     */
    private void openProfile(String fcid, String nickName, View v) {
        Intent intent = new Intent(itemView.getContext(), FriendInfoActivityNew.class)
                .putExtra("userId", fcid)
                .putExtra("name", nickName);

        itemView.getContext().startActivity(intent);
    }

    /**
     * Flips the box from its current state and reports the change, calling onRemoved when it was
     * checked and onClicked with the nickname when it was not.
     */
    private void toggleSelection(String fcid, String nickName, View v) {
        if (mCheckBox.isChecked()) {
            mCheckBox.setChecked(false);
            mCallback.onRemoved(fcid);
        } else {
            mCheckBox.setChecked(true);
            mCallback.onClicked(fcid, nickName);
        }
    }
}
