/*
 * Reads message notices and builds clickable text for two of them. The is… checks each read the
 * "noticeType" entry of a message's extra map and compare it with a fixed string, so a null
 * message, null map or missing key gives false. buildRedPacketSpan looks up the current session
 * and room, picks whose names fill the red-packet sentence, and marks the red-packet word with a
 * RedPacketSpan. buildLinkSpan marks the "highlink" text inside the message body with a LinkSpan.
 * Both spans run the caller's Action on tap.
 */
package com.syvonix.finochatmessage.capture;

import android.content.Context;
import android.text.SpannableString;

import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Action;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NoticeHelper {

    /**
     * Shared instance; the constructor is private and every method is static.
     */
    public static final NoticeHelper instance = new NoticeHelper();

    private NoticeHelper() { }

    public static boolean isOpenAccount(@Nullable Message message) {
        // Using equals on the literal makes a null or non-String value simply compare as false.
        return "OPEN_ACCOUNT".equals(message != null && message.extra != null ? message.extra.get("noticeType") : null);
    }

    public static boolean isAccountLogin(@Nullable Message message) {
        return "ACCOUNT_LOGIN".equals(message != null && message.extra != null ? message.extra.get("noticeType") : null);
    }

    public static boolean isCompliance(@Nullable Message message) {
        try {
            String configArr = null;
            if (message != null) {
                // Unlike the other checks, extra is not null-checked here; a null map or a
                // non-String value throws, and the catch below turns that into false.
                configArr = (String) message.extra.get("noticeType");
            }
            return "COMPLIANCE".equals(configArr);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOpenRedPacket(@Nullable Message message) {
        Object i18nKey = message != null && message.extra != null ? message.extra.get("noticeType") : null;
        return "OPEN_RED_PACKET".equals(i18nKey);
    }

    public static boolean isSwanLocal(@Nullable Message message) {
        Object swanLocal = message != null && message.extra != null ? message.extra.get("noticeType") : null;
        return "SWAN_LOCAL".equals(swanLocal);
    }

    /**
     * 房间转换通知
     */
    public static boolean isRoomLink(@Nullable Message message) {
        boolean transposeNotice = false;

        try {
            // The result is logged with the message body either way before being returned; any
            // exception during the check or the logging yields false.
            transposeNotice = "TRANSPOSE".equals(message != null && message.extra != null ? message.extra.get("noticeType") : null);
            if(transposeNotice){
                Log.Companion.i("systemNotice", (message != null ? message.body : null)+"    是否为房间转换消息 ： 是");
            }else {
                Log.Companion.i("systemNotice", (message != null ? message.body : null)+"    是否为房间转换消息 ： 不是");
            }

        } catch (Exception e) {
            return false;
        }

        return transposeNotice;
    }

    @Nullable
    public static SpannableString buildRedPacketSpan(@NotNull Context context, @NotNull String roomId, @NotNull Message message, @NotNull Action closure) {
        String text;
        // A current session is required; without one this throws a NullPointerException rather
        // than returning null.
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession mxSession = sessionManager.getCurrentSession();
        if (mxSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        Room room = mxSession.getDataHandler().getRoom(roomId);
        // senderId is kept as an Object so it can be compared with the user id directly without a
        // cast.
        Object senderId = message.extra.get("senderId");
        ISessionManager sessionManager2 = ServiceFactory.getInstance().getSessionManager();

        Intrinsics.checkExpressionValueIsNotNull(sessionManager2, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager2.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // When the current user sent it, the receiver's display name goes first and "you" second;
        // otherwise "you" goes first and the sender's name second, so the two string arguments
        // swap places.
        if (Intrinsics.areEqual(senderId, currentSession.getMyUserId())) {
            String receiverId = (String) message.extra.get("receiverId");
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            String receive = RoomUtils.getUserDisplayName(receiverId, room.getState());

            text = context.getString(R.string.fc_wallet_sb_received_sb_red_packet,
                    receive, context.getString(R.string.fc_you));
        } else {
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            String receive = RoomUtils.getUserDisplayName((String)senderId, room.getState());
            text = context.getString(R.string.fc_wallet_sb_received_sb_red_packet,
                    context.getString(R.string.fc_you), receive);
        }
        Intrinsics.checkExpressionValueIsNotNull(text, "if (senderId == currentS\u2026u), senderName)\n        }");
        String keyword = context.getString(R.string.fc_red_packet);
        Intrinsics.checkExpressionValueIsNotNull(keyword, "context.getString(com.fi\u2026n.R.string.fc_red_packet)");
        // Finds the first case-sensitive occurrence of the localized red-packet word in the built
        // sentence; only that occurrence is clickable.
        int start = StringsKt.indexOf((CharSequence)text, keyword, 0, false);
        int end = keyword.length() + start;
        RedPacketSpan span = new RedPacketSpan(closure, context);
        SpannableString spannable = new SpannableString(text);
        // 0x11 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at the start joins the span
        // and text inserted at the end does not.
        spannable.setSpan(span, start, end, 0x11);
        return spannable;
    }

    @Nullable
    public static SpannableString buildLinkSpan(@NotNull Message message, @NotNull Action closure) {
        String text = message.body;
        Object link = message.extra.get("highlink");
        // Only a String "highlink" is used; any other type is treated as absent.
        String linkText = link instanceof String ? (String) link : null;
        Integer start = null;
        Integer end = null;
        if (linkText != null) {
            if (text != null) {
                // Case-sensitive first match, for example body "Open details now" with highlink
                // "details" gives start 5 and end 12.
                start = StringsKt.indexOf((CharSequence)text, linkText, 0, false);
            }
            // start stays null when the body is null, which carries through to end and skips the
            // span.
            end = start != null ? start + linkText.length() : null;
            if (start != null && end != null) {
                LinkSpan span = new LinkSpan(closure);
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(span, start, end, 0x11);
                return spannable;
            }
        }
        // Reached when there is no String "highlink" or no body, so callers must handle a null
        // result.
        return null;
    }
}
