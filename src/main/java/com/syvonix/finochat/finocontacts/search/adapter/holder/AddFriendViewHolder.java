/*
 * Fills one add-friend search row with a user's name and avatar, and opens that user's profile
 * when the row is tapped. The constructor looks up the name and avatar views once. bind then sets
 * the text, asks the shared user-avatar loader to fetch the picture by fcid, and installs a click
 * listener. That listener starts FriendInfoActivityNew with the fcid as the "userId" extra and the
 * name as the "name" extra.
 */
package com.syvonix.finochat.finocontacts.search.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;

import org.jetbrains.annotations.NotNull;

public final class AddFriendViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatar;

    private TextView nameText;

    public final void bind(@NotNull final FriendAdding friend) {

        final String fcid = friend.getFcid();
        final String name = friend.getName();
        nameText.setText(name);
        IUserAvatarLoader loader = ImageLoaders.userAvatarLoader();
        View view = this.itemView;
        Context context = view.getContext();
        loader.loadByUserId(context, fcid, this.avatar);
        // Each bind replaces the previous listener, so a recycled row opens the profile of the
        // entry most recently bound to it.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                View view = itemView;
                Context context = view.getContext();
                Intent intent = (new Intent(context, FriendInfoActivityNew.class)).putExtra("userId", fcid).putExtra("name", name);
                view = itemView;
                view.getContext().startActivity(intent);
            }
        });

    }

    public AddFriendViewHolder(@NotNull View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.nickname);
        nameText = (TextView) view;
        view = itemView.findViewById(R.id.iv_avatar);
        avatar = (ImageView) view;
    }
}
