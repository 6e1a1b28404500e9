/*
 * Builds and positions a popup menu for one conversation row, offering favourite or unfavourite
 * and delete actions. The constructor inflates the content view once and wraps it in a focusable
 * PopupWindow. Each show call rebinds the label, visibility and click handlers for the given room,
 * measures the content and places it below the anchor, or above it when it would run past the
 * screen bottom. A showing flag blocks a second show until the window's dismiss callback clears
 * it, and every menu action dismisses the window before reporting to the listener with the session
 * and room id.
 */
package com.syvonix.finochat.conversation.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.utility.utils.ContextKt;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

public class ConversationPopupMenu implements PopupWindow.OnDismissListener {
    /**
     * Set by show and cleared only in onDismiss, so it stays true for the whole time the window is
     * open.
     */
    private boolean showing = false;
    private Context context;
    private MXSession session;
    private ConversationMenuListener listener;

    private View contentView;
    private PopupWindow popupWindow;
    private int xOffset;
    private int popupHeight;
    private int screenHeight;

    public ConversationPopupMenu(Context context, MXSession session, ConversationMenuListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;
        this.contentView = View.inflate(context, R.layout.fc_menu_conversation_item_settings, null);
        createPopupWindow();
    }

    private void onDeleteChatClick(Room room, View view) {
        popupWindow.dismiss();
        if (listener != null) {
            listener.onDeleteChat(session, room.getRoomId());
        }
    }

    /**
     * favourite is the room's state when the menu opened, so true sends a removal and false sends
     * an addition.
     */
    private void onFavouriteClick(boolean favourite, Room room, View view) {
        popupWindow.dismiss();
        if (favourite) {
            if (listener != null) {
                listener.onRemoveFavourite(session, room.getRoomId());
            }
        } else {
            if (listener != null) {
                listener.onAddFavourite(session, room.getRoomId());
            }
        }
    }

    private void createPopupWindow() {
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(this);
        // A transparent background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show(Room room, View view, boolean favourite) {
        if (popupWindow == null) {
            showing = false;
            createPopupWindow();
        }
        // Repeated calls while the menu is open return without touching any views or the position.
        if (showing) {
            return;
        }
        showing = true;
        TextView tvFavouriteChat = contentView.findViewById(R.id.tv_favourite_chat);
        // The label offers the opposite of the room's current favourite state.
        tvFavouriteChat.setText(!favourite ? R.string.favourite_chat : R.string.favourite_chat_cancel);
        // Handlers are rebound on every show so they capture this call's room and favourite flag
        // rather than an earlier one.
        contentView.findViewById(R.id.rl_favourite_chat).setOnClickListener(v -> onFavouriteClick(favourite, room, v));
        RoomTopic roomTopic = new RoomTopic(room.getTopic());
        // Delete is hidden when isBotCustomService is true, or when the dispatch mode option is
        // "A" and the room's custService type is "dispatch".
        if (roomTopic.isBotCustomService() || ("A".equals(SessionKt.getFinoOptions().swan.dispatchMode) && roomTopic.getCustService() != null && roomTopic.getCustService().getType().equals("dispatch"))) {
            contentView.findViewById(R.id.rl_delete_chat).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rl_delete_chat).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        // A non-empty bot type hides the favourite entry; this block sets the divider last, so the
        // divider's final visibility follows only this check.
        if (!TextUtils.isEmpty(roomTopic.getSwanBotType())) {
            contentView.findViewById(R.id.rl_favourite_chat).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rl_favourite_chat).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.rl_delete_chat).setOnClickListener(v -> onDeleteChatClick(room, v));

        final int screenW = ContextKt.screenWidth(context);
        screenHeight = ContextKt.screenHeight(context);

        // Unspecified specs let the content report its natural size, which the offsets below need
        // before the window is shown.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        int popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();
        // showAsDropDown adds this to the anchor's left edge; for a 1080-pixel screen and a
        // 400-pixel popup it is 340, which centres the popup on screen when the anchor starts at
        // the window's left.
        xOffset = screenW / 2 - popupWidth / 2;

        int anchorHeight = view.getHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // y is the anchor's bottom edge in window coordinates, where a drop-down popup would
        // begin.
        int y = location[1] + anchorHeight;

        int yoffset = 0;
        // Example: anchor top 1800, height 150, popup 300, screen 2000 gives 1950 + 300 > 2000, so
        // the offset is -450 and the popup spans 1500 to 1800, ending at the anchor's top.
        if (y + popupHeight > screenHeight) {
            yoffset = -(anchorHeight + popupHeight);
        }
        popupWindow.showAsDropDown(view, xOffset, yoffset);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Runs for every dismissal, including the one each menu action triggers, so the menu can be
     * shown again afterwards.
     */
    @Override
    public void onDismiss() {
        showing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface ConversationMenuListener {
        void onDeleteChat(MXSession session, String roomId);

        void onAddFavourite(MXSession session, String roomId);

        void onRemoveFavourite(MXSession session, String roomId);

        void onDismiss();
    }
}
