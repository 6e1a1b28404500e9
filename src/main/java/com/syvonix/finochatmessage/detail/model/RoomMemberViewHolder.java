/*
 * Binds one room member row in a RecyclerView. onBind fills the name, avatar, letter header, bot
 * badge and admin or invite status, then uses the type code to decide whether a checkbox shows and
 * whether the row is clickable. Clicks route through handleItemClick to the EventCallback given to
 * setEventCallback, or they toggle the checkbox. The checkbox listener writes the selection back
 * into the RoomMemberWrapper and reports it. A row is interactive only when the member's
 * membership is in the set passed to onBind.
 */
package com.syvonix.finochatmessage.detail.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.ChannelKt;
import com.syvonix.finochat.utils.FederationUtilKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.view.RoomMemberMessagesSearchingActivity;

import java.util.Set;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;

/**
 * 聊天室群成员列表展示component(含群组上所有群成员的展示、搜索，选择群成员的展示，群成员管理的展示等场景)
 */
public class RoomMemberViewHolder extends RecyclerView.ViewHolder {

    private TextView tvCatalog;
    private TextView tvName;
    private TextView tvStatus;
    private CheckBox cbSelect;
    private View dividerBottom;
    private ImageView ivAvatar;
    private View isBot;
    private TextView external;
    /**
     * Optional listener. Every use is null-checked, so events from a holder with no callback set
     * are silently dropped.
     */
    private EventCallback mEventCallback;

    public RoomMemberViewHolder(View itemView) {
        super(itemView);
        tvCatalog = itemView.findViewById(R.id.tv_catalog);
        tvName = itemView.findViewById(R.id.tv_name);
        tvStatus = itemView.findViewById(R.id.tv_status);
        cbSelect = itemView.findViewById(R.id.cb_select);
        dividerBottom = itemView.findViewById(R.id.divider_bottom);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        isBot = itemView.findViewById(R.id.contacts_is_bot);
        external = itemView.findViewById(R.id.external);
    }

    @SuppressLint("CheckResult")
    public void onBind(RoomMemberWrapper roomMemberWrapper, final int type, boolean isHeader, boolean isShowDivider,
                       boolean isExcludeSelf, Set<String> memberStatusToCountForSingleSelect, final Room room) {
        // A null wrapper returns without resetting any view, so the row keeps whatever the
        // previous binding displayed.
        if (roomMemberWrapper == null) {
            return;
        }
        final RoomMember roomMember = roomMemberWrapper.getRoomMember();
        final String userId = roomMember.getUserId();
        // userName comes from the room's data handler and is what the callbacks receive. The
        // visible name set below comes from RemarkManager, so the two strings can differ.
        final String userName = roomMember.getName(roomMemberWrapper.getRoom().getDataHandler());
        FederationUtilKt.externalMark(external,userId);
        // 设置昵称
        tvName.setText(RemarkManager.INSTANCE.getDisplayName(userId));
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the member is not
        // a bot.
        isBot.setVisibility(Friend.isBot(userId) ? View.VISIBLE : View.INVISIBLE);
        if (isHeader) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(roomMemberWrapper.getFirstLetter());
        } else {
            tvCatalog.setVisibility(View.GONE);
        }
        // Power level is checked before membership. A member at 100 or above shows the admin label
        // even when invited. Below 100 with an invite membership, the row shows the invited text
        // in a different color; otherwise the status is hidden.
        if (roomMemberWrapper.getPowerLevel() >= 100) { // 管理员
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(ChannelKt.getAdminName(room));
            tvStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_9b9b9b));
        } else if (TextUtils.equals(roomMember.membership, RoomMember.MEMBERSHIP_INVITE)) { // 已经邀请过该成员
            tvStatus.setVisibility(View.VISIBLE);
            // 设置已邀请状态字眼
            tvStatus.setText(R.string.have_been_invited);
            tvStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_80b0ff));
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        ImageLoaders.userAvatarLoader().loadByUserId(itemView.getContext(), userId, ivAvatar);
        dividerBottom.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
        // The checkbox always shows for types 4 and 5, and for type 3 only when isExcludeSelf is
        // true. For example, type 3 with isExcludeSelf false hides it, and a click then fires
        // onSelectRemind instead.
        boolean showCheckbox = (type == 3 && isExcludeSelf)
                || type == 4
                || type == 5;
        cbSelect.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // A recycled holder still carries the previous row's listener. Without clearing it first,
        // the setChecked below would fire onItemChecked against the old wrapper and member.
        cbSelect.setOnCheckedChangeListener(null);

        // A null set, or a membership not in it, disables both the checkbox and the row. The
        // checked state is still restored, so the row keeps showing its stored selection.
        if (memberStatusToCountForSingleSelect != null &&
                memberStatusToCountForSingleSelect.contains(roomMember.membership)) {
            cbSelect.setEnabled(true);
            cbSelect.setChecked(roomMemberWrapper.isSelected());
            cbSelect.setOnCheckedChangeListener((buttonView, isChecked)
                    -> onItemChecked(roomMemberWrapper, userId, buttonView, isChecked));
            itemView.setEnabled(true);
            // Only this branch attaches a click listener. The disabled branch leaves any earlier
            // listener in place, but a disabled view does not respond to taps.
            itemView.setOnClickListener(v -> handleItemClick(type, userId, userName, isExcludeSelf, roomMember, room, v));
        } else {
            cbSelect.setEnabled(false);
            cbSelect.setChecked(roomMemberWrapper.isSelected());
            itemView.setEnabled(false);
        }
    }

    /**
     * The type code picks the action. Type 1 opens person info and 2 transfers ownership. Types 3
     * and 5 either report a remind pick or toggle the checkbox, and 4 toggles the checkbox. Type 6
     * opens a message search, which casts the item's context to Activity, so the list must be
     * hosted in an Activity. Other values do nothing.
     */
    private void handleItemClick(int type, String userId, String userName, boolean isExcludeSelf, RoomMember roomMember, Room room, View v) {
        if (type == 1) {
            //点击查看----查看详情
            if (mEventCallback != null) {
                mEventCallback.onGotoPersonInfoPage(userId, userName);
            }
        } else if (type == 2) {
            //转移群主
            if (mEventCallback != null) {
                mEventCallback.onTransferRoomOwner(userId, userName);
            }
        } else if (type == 3 || type == 5) {
            // Without isExcludeSelf, the row reports the member through onSelectRemind and returns
            // without touching the checkbox.
            if (!isExcludeSelf) {
                if (mEventCallback != null) {
                    mEventCallback.onSelectRemind(userId, userName);
                }
                return;
            }
            // 切换选中状态
            cbSelect.setChecked(!cbSelect.isChecked());
        } else if (type == 4) {
            TextUtils.equals(roomMember.membership, RoomMember.MEMBERSHIP_INVITE);
            // 切换选中状态
            cbSelect.setChecked(!cbSelect.isChecked());
        } else if (type == 6) {
            // 搜索该成员在本群的消息
            RoomMemberMessagesSearchingActivity.Launcher.launch((Activity) itemView.getContext(), room.getRoomId(), userId);
        }
    }


    /**
     * Stores the new state in the wrapper first, so a later rebind restores it, then notifies the
     * callback. Both direct checkbox taps and row-click toggles arrive here through the listener
     * set in onBind.
     */
    private void onItemChecked(RoomMemberWrapper roomMemberWrapper, String userId, CompoundButton buttonView, boolean isChecked) {
        roomMemberWrapper.setSelected(isChecked);
        if (mEventCallback != null) {
            mEventCallback.onItemCheckedChanged(userId, isChecked);
        }
    }

    /**
     * Can be called before or after onBind, because the listeners read this field only when they
     * fire.
     */
    public void setEventCallback(EventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    /**
     * 回调
     */
    public interface EventCallback {
        /**
         * 选中或者取消选中
         *
         * @param userId    当前被选中的人
         * @param isChecked 选中或者取消选中
         */
        void onItemCheckedChanged(String userId, boolean isChecked);

        /**
         * 点击该条目时
         *
         * @param userId   id
         * @param userName 昵称
         */
        void onGotoPersonInfoPage(String userId, String userName);

        /**
         * 转移群主
         *
         * @param userId   id
         * @param userName 昵称
         */
        void onTransferRoomOwner(String userId, String userName);

        /**
         * Called when a row of type 3 or 5 is clicked while isExcludeSelf is false.
         */
        void onSelectRemind(String userId, String userName);
    }
}
