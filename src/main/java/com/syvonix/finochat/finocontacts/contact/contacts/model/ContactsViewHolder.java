/*
 * Holds the views of one contacts row, looked up once by id when the holder is built, and offers
 * helpers that show or hide the bot and external markers for a given user id. The header,
 * external, bot and bot-invite views are nullable because a row layout without those ids yields
 * null from findViewById.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.matrix.UserKt;
import com.syvonix.finochat.utils.FederationUtilKt;

import androidx.core.view.ViewKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactsViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    private final TextView isBot;
    @Nullable
    private final TextView botInviteMark;
    @Nullable
    private final TextView headerCapital;
    @NotNull
    private final ImageView avatar;
    @NotNull
    private final TextView name;
    @Nullable
    private final TextView externalMark;
    @NotNull
    private final CheckBox checkBox;

    /**
     * Not annotated, but it is null for layouts that lack the divider id, just like submenu.
     */
    private final View divider;
    private final TextView submenu;

    @NotNull
    public final View getLineBottom() {
        return lineBottom;
    }

    /**
     * Bottom separator line, looked up by the contacts_line id.
     */
    @NotNull
    private final View lineBottom;

    public ContactsViewHolder(@NotNull View view) {
        super(view);
        divider = view.findViewById(R.id.divider_line);
        View child = view.findViewById(R.id.contacts_avatar);
        this.avatar = (ImageView) child;
        child = view.findViewById(R.id.contacts_name);
        this.name = (TextView) child;
        child = view.findViewById(R.id.contacts_check_box);
        this.checkBox = (CheckBox) child;
        submenu = view.findViewById(R.id.submenu);
        child = view.findViewById(R.id.contacts_line);
        this.lineBottom = child;
        this.headerCapital = (TextView) view.findViewById(R.id.headerCapital);
        this.externalMark = (TextView) view.findViewById(R.id.external);
        this.isBot = (TextView) view.findViewById(R.id.contacts_is_bot);
        this.botInviteMark = (TextView) view.findViewById(R.id.contacts_bot_invite);
        // The tag lets code that only holds the row view get this holder back.
        view.setTag(this);
    }

    public final TextView getSubmenu() {
        return submenu;
    }

    public final View getDivider() {
        return divider;
    }

    @NotNull
    public final ImageView getAvatar() {
        return this.avatar;
    }

    @NotNull
    public final TextView getName() {
        return this.name;
    }

    @NotNull
    public final CheckBox getCheckBox() {
        return this.checkBox;
    }

    @Nullable
    public final TextView getHeaderCapital() {
        return this.headerCapital;
    }

    @Nullable
    public final TextView getExternalMark() {
        return this.externalMark;
    }

    @Nullable
    public final TextView isBot() {
        return this.isBot;
    }

    /**
     * Shows the bot label only when UserKt.isBot says the id is a bot, and hides it otherwise.
     * Rows whose layout has no such label are skipped.
     */
    public final void botMark(@Nullable String userId) {
        if(isBot != null) {
            ViewKt.setVisible(isBot, UserKt.isBot(userId));
        }
    }

    /**
     * Passes the label through even when it is null, and leaves it to FederationUtilKt to decide
     * how the user id is marked.
     */
    public final void externalMark(@Nullable String userId) {
        FederationUtilKt.externalMark(externalMark, userId);

    }

    @Nullable
    public final TextView getBotInviteMark() {
        return this.botInviteMark;
    }
}
