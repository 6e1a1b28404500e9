/*
 * Binds a contact search result into a row with an avatar, a highlighted name and a tag line, and
 * chooses one of two click behaviours. In multi-selection mode the contact's room is found through
 * the friend table and the current session's store. The row then toggles that room through
 * SelectionListener, and the checkbox mirrors the shared selectedRooms list. Otherwise a tap sends
 * the contact's user id to OnItemActionListener. selectedRooms is only read here and never
 * changed.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.adapter.SearchResultAdapter;
import com.syvonix.finochat.finocontacts.adapter.SelectionListener;
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;

import androidx.core.view.ViewKt;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

public final class ContactViewHolder extends SearchResultViewHolder {

    private final SearchResultAdapter.OnItemActionListener clickListener;
    private final SelectionListener selectionListener;
    /**
     * Rooms already selected, shared with the caller; when null, no room counts as selected.
     */
    private final ArrayList<RoomSummary> selectedRooms;
    /**
     * One span per holder, coloured from the theme attribute TP_color_normal; the highlighter
     * copies its colour for each match rather than attaching this instance.
     */
    private final ForegroundColorSpan highlightSpan;
    private final ImageView avatarView;
    private final TextView usernameView;
    private final TextView tagsView;
    /**
     * Found by id and may be null when the row layout has no checkbox, so every use checks it
     * first.
     */
    @Nullable
    private final CheckBox checkBox;

    public ContactViewHolder(@NotNull View itemView,
                             @NotNull SearchResultAdapter.OnItemActionListener clickListener,
                             @Nullable SelectionListener selectionListener,
                             @Nullable ArrayList<RoomSummary> selectedRooms) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
        this.selectedRooms = selectedRooms;

        avatarView = itemView.findViewById(R.id.iv_avatar);
        usernameView = itemView.findViewById(R.id.tv_title);
        tagsView = itemView.findViewById(R.id.tv_description);
        checkBox = itemView.findViewById(R.id.checkBox);

        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        highlightSpan = new ForegroundColorSpan(ResourceKt.attrColor(context, R.attr.TP_color_normal));
    }

    @Nullable
    public final CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        Intrinsics.checkParameterIsNotNull(searchResult, "searchResult");
        // Only ContactSearchResult values may be bound here; other subtypes fail this cast.
        ContactSearchResult result = (ContactSearchResult) searchResult;
        Companion.highlightKeyword(result.getName(), result.getMatchedString(), usernameView, highlightSpan);

        ImageLoaders.userAvatarLoader()
                .loadByUserId(itemView.getContext(), result.getUserId(), avatarView);

        // Appends the ideographic comma after every tag, so the text always ends with one extra
        // separator while there is at least one tag.
        StringBuilder sb = new StringBuilder();
        Iterable<String> tags = result.getTags();
        if (tags != null) {
            for (String tag : tags) {
                sb.append(tag).append("、");
            }
        }
        // Drops that single trailing separator: tags Sales and VIP give "Sales、VIP、" and then
        // "Sales、VIP". Null or empty tags leave the builder empty, and nothing is removed.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        TextView tagsText = tagsView;
        Intrinsics.checkExpressionValueIsNotNull(tagsText, "tagsText");
        tagsText.setText(sb.toString());
        if (result.getMultiSelection()) {
            CheckBox checkBox = this.checkBox;
            if (checkBox != null) {
                ViewKt.setVisible(checkBox, true);
            }
            // Reset to unchecked first because holders are reused; the checkbox is set checked
            // again below only for a found room that is in the list.
            CheckBox checkBox2 = this.checkBox;
            if (checkBox2 != null) {
                checkBox2.setChecked(false);
            }
            // The friend row maps the contact's user id to a room id; when there is no friend,
            // roomId stays null.
            Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().load(result.getUserId());
            String roomId = null;
            if (friend != null) {
                roomId = friend.roomId;
            }
            MXDataHandler dataHandler = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler();
            Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
            RoomSummary room = dataHandler.getStore().getSummary(roomId);
            // Without a room summary the row cannot be selected, so the row and the checkbox are
            // disabled and no selection click listener is attached in this branch.
            if (roomId == null || room == null) {
                CheckBox checkBox3 = this.checkBox;
                if (checkBox3 != null) {
                    checkBox3.setEnabled(false);
                }
                View view = itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                view.setEnabled(false);
            } else {
                View view2 = itemView;
                Intrinsics.checkExpressionValueIsNotNull(view2, "itemView");
                view2.setEnabled(true);
                CheckBox checkBox4 = this.checkBox;
                if (checkBox4 != null) {
                    checkBox4.setEnabled(true);
                }
                CheckBox checkBox5 = this.checkBox;
                if (checkBox5 != null) {
                    // Checked means this room summary is in selectedRooms; a null list leaves the
                    // box unchecked.
                    ArrayList<RoomSummary> rooms = this.selectedRooms;
                    checkBox5.setChecked(rooms != null && rooms.contains(room));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Decides by the list, not by the checkbox. This holder never edits
                        // selectedRooms, so a second tap deselects only if the listener has added
                        // the room to that list.
                        if (selectedRooms != null && selectedRooms.contains(room)) {
                            CheckBox checkBox = getCheckBox();
                            if (checkBox != null) {
                                checkBox.setChecked(false);
                            }
                            SelectionListener selectionListener = ContactViewHolder.this.selectionListener;
                            if (selectionListener != null) {
                                selectionListener.onRoomDeselected(room);
                            }
                        } else {
                            CheckBox checkBox2 = getCheckBox();
                            if (checkBox2 != null) {
                                checkBox2.setChecked(true);
                            }
                            SelectionListener selectionListener2 = ContactViewHolder.this.selectionListener;
                            if (selectionListener2 != null) {
                                selectionListener2.onRoomSelected(room);
                            }
                        }
                    }
                });
            }
        } else {
            // Single-selection mode: the tap reports only the user id and touches no checkbox.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    clickListener.onItemClick(result.getUserId());
                }
            });
        }
    }
}
