/*
 * Renders one contact search result as a selectable row and turns taps into events for the
 * SelectionListener it shares with its adapter. bind decides whether the row can be toggled,
 * highlights the matched part of the name, joins the tags into one line, loads the avatar and sets
 * the check box. A tap then either reports a single pick in mode 513 or flips the check box and
 * reports an add or a remove.
 */
package com.syvonix.finochat.finocontacts.search.adapter.holder;

import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.finocontacts.forward.adapter.SearchResultViewHolder;
import com.syvonix.finochat.finocontacts.contacts.adapter.SelectionListener;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ContactSearchViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatar;
    private final TextView nameText;
    private final TextView tagsText;
    private final ForegroundColorSpan highlightSpan;
    private final ArrayList<String> selectedUsers;
    private final SelectionListener listener;
    private final boolean allowNonFriends;
    private final int mode;
    private final CheckBox checkBox;

    public final CheckBox getCheckBox() {
        return checkBox;
    }

    public final void bind(@NotNull final ContactSearchViewHolder holder, @NotNull final ContactSearchResult result) {
        boolean alreadySelected = this.selectedUsers.contains(result.getUserId());
        boolean enabled;
        // A row can be toggled only when the user is not in selectedUsers and either non-friends
        // are allowed or the user is a friend. For example, a non-friend is disabled when
        // allowNonFriends is false.
        if ((this.allowNonFriends || result.isFriends()) && !alreadySelected) {
            enabled = true;
        } else {
            enabled = false;
        }

        View itemView = holder.itemView;
        itemView.setEnabled(enabled);
        // The check box is enabled separately, because disabling the item view does not disable
        // its children.
        holder.checkBox.setEnabled(enabled);
        SearchResultViewHolder.Highlighter companion = SearchResultViewHolder.Companion;
        companion.highlightKeyword(result.getName(), result.getMatchedString(), holder.nameText, this.highlightSpan);
        ArrayList<String> tags = result.getTags();
        // Null tags clear the text; otherwise the tags are joined with the separator string, with
        // no prefix or postfix and no limit (-1).
        holder.tagsText.setText(tags != null
                ? CollectionsKt.joinToString(tags, "\u3001", "", "", -1, "...", null)
                : null);
        IUserAvatarLoader loader = ImageLoaders.userAvatarLoader();
        loader.loadByUserId(this.itemView.getContext(), result.getUserId(), holder.avatar);
        // Checked when preselected, when the row is a non-friend that cannot be picked, or when
        // the listener already holds the user, so every disabled row shows as checked.
        holder.checkBox.setChecked(alreadySelected
                || !this.allowNonFriends && !result.isFriends()
                || this.listener.isSelected(result.getUserId()));
        // A disabled item view delivers no clicks, so only rows enabled above reach this listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (mode == 513) {
                    listener.onItemClicked(result.getUserId(), result.getName());
                } else {
                    // The box's current state picks the branch: a checked box is cleared and
                    // onRemoved fires, and an unchecked box is checked and onSelected fires.
                    CheckBox box = holder.getCheckBox();
                    if (box.isChecked()) {
                        box = holder.getCheckBox();
                        box.setChecked(false);
                        listener.onRemoved(result.getUserId());
                    } else {
                        box = holder.getCheckBox();
                        box.setChecked(true);
                        listener.onSelected(result.getUserId(), result.getName());
                    }
                }

            }
        });
    }

    public ContactSearchViewHolder(@NotNull View itemView, @NotNull ArrayList<String> selectedUsers, @NotNull SelectionListener listener, boolean allowNonFriends, int mode) {
        super(itemView);
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.allowNonFriends = allowNonFriends;
        this.mode = mode;
        this.avatar = (ImageView)itemView.findViewById(R.id.iv_avatar);
        this.nameText = (TextView)itemView.findViewById(R.id.tv_title);
        this.tagsText = (TextView)itemView.findViewById(R.id.tv_description);
        this.checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
        // One span is built per holder and reused across binds.
        this.highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.color_4285f4));
    }
}
