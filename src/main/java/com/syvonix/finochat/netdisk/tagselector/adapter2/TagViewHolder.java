/*
 * Renders one tag row as its display name followed by selected/total member counts. A click opens
 * TagsSelectorActivity for that tag and passes the ids already chosen, so the picker can start
 * from them. The picker's result comes back to the hosting activity's onActivityResult under
 * request code 256.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TagViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;

    public TagViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        this.nameView = itemView.findViewById(R.id.tagName);
    }

    public final void bind(@NotNull final com.trello.rxlifecycle2.components.support.RxAppCompatActivity activity, @NotNull final Tag tag, int selectedNum, @NotNull final ArrayList<String> preSelected) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(preSelected, "preSelected");
        // Tag name followed by "(selected/total)" member counts
        StringBuilder sb = new StringBuilder();
        // Drops everything up to and including the first "fino@"; if the marker is absent, the
        // whole tag is kept. For example, "fino@VIP" with selectedNum 2 and five members renders
        // as "VIP(2/5)".
        sb.append(StringsKt.substringAfter(tag.getTag(), "fino@", tag.getTag()));
        sb.append('(');
        sb.append(selectedNum);
        sb.append('/');
        List<Friend> members = tag.getMembers();
        // A tag without a member list throws NullPointerException here, so callers must pass tags
        // whose members are loaded.
        if (members == null) {
            Intrinsics.throwNpe();
            throw (NullPointerException) null;
        } else {
            sb.append(members.size());
            sb.append(')');
            String name = sb.toString();
            TextView name2 = this.nameView;
            Intrinsics.checkExpressionValueIsNotNull(name2, "name");
            name2.setText(name);
            this.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View it) {
                    // The tag travels under EXTRA_DATA and the chosen ids under
                    // EXTRA_DATA_SELECTED; preSelected is passed exactly as the caller gave it.
                    Intent intent = (new Intent(activity, TagsSelectorActivity.class)).putExtra("EXTRA_DATA", tag).putExtra("EXTRA_DATA_SELECTED", preSelected);
                    Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(activity, TagsSel…TA_SELECTED, preSelected)");
                    activity.startActivityForResult(intent, 256);
                }
            }));
        }
    }
}
