/*
 * Renders a call-related timeline event as one line of text with an optional voice or video icon.
 * On each bind it reads the raw JSON content of the row's event into a map. It picks the text from
 * the event type and, for hang-ups, from the reason, duration and incoming flag in the content's
 * info object. The current session's user is compared with the sender to choose the wording and
 * the icon colour. Invite and answer events use the shared textual display, while other event
 * types leave the text as it was.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvonix.finochat.repository.call.CallUtilities;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.EventDisplay;
import org.gallarel.androidsdk.util.JsonUtils;

public final class CallEventViewHolder extends CommonInfoViewHolder {

    private final TextView bodyView;

    public CallEventViewHolder(@NotNull View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.msg_body);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.msg_body)");
        bodyView = (TextView) view;
        // LinkMovementMethod makes link spans in the body respond to taps; without it links would
        // still render but could not be clicked.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        // For encrypted events the type is read from the decrypted event, so a call event still
        // reaches the switch below; the content further down is read from row.getEvent() as
        // before.
        if (event.isEncrypted()) {
            event = event.getClearEvent();
        }

        bodyView.setMaxWidth(maxContentWidth(row));


        JsonElement jsonElement = row.getEvent().getContent();
        // Content is turned into a JSON string and then into a plain map so nested values can be
        // checked with instanceof; if info is not a nested object or isVideoCall is not a string,
        // they end up null.
        Map<String, Object> content = JsonUtils.toMap(jsonElement.getAsJsonObject().toString());
        Object info = content.get("info");
        Map<String, Object> infoMap = info instanceof Map ? (Map<String, Object>) info : null;
        Object isVideoCallObj = (infoMap != null ? infoMap.get("isVideoCall") : null);

        String isVideoCall = isVideoCallObj instanceof String ? (String) isVideoCallObj : null;


        // A null type skips every text update, keeping whatever text the recycled view already
        // had.
        String type = event.type;
        if (type != null) {
            switch (type) {
                case Event.EVENT_TYPE_CALL_INVITE:
                case Event.EVENT_TYPE_CALL_ANSWER:
                    // The leading space, used by every label here, separates the text from the
                    // compound icon set at the end of the method.
                    bodyView.setText(" " + new EventDisplay(getMContext(), row.getEvent(), row.getRoomState()).getTextualDisplay());
                    break;
                case Event.EVENT_TYPE_CALL_HANGUP:
                    Object reasonObj = content.get("reason");
                    String reason = reasonObj instanceof String ? (String) reasonObj : null;

                    // Reason busy always gets the busy label, whoever sent the hang-up.
                    if (Intrinsics.areEqual(reason, "busy")) {
                        bodyView.setText(" 忙线中");
                    } else if (Intrinsics.areEqual(reason, "IMXCall.CALL_ERROR_USER_NOT_RESPONDING")) {

                        // For a no-answer timeout the wording depends on the sender: a hang-up
                        // sent by the current user reads as the other side not answering,
                        // otherwise as the other side cancelling.
                        String sender = row.getEvent().sender;
                        ServiceFactory instance = ServiceFactory.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
                        ISessionManager sessionManager = instance.getSessionManager();
                        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                        MXSession currentSession = sessionManager.getCurrentSession();
                        // With no active session this throws a NullPointerException before
                        // getMyUserId is reached; the same holds in both branches below.
                        if (currentSession == null) {
                            Intrinsics.throwNpe();
                        }

                        if (Intrinsics.areEqual(sender, currentSession.getMyUserId())) {
                            bodyView.setText(" 对方无应答");
                        } else {
                            bodyView.setText(" 对方已取消");
                        }
                    } else {
                        // Without a recognised reason the info object decides: a duration of -1 or
                        // 0 gives a not-connected label, any other duration gives the formatted
                        // length, and a missing or non-Double duration gives a generic call-ended
                        // label.
                        Object durationObj = infoMap != null ? infoMap.get("duration") : null;
                        Double duration = durationObj instanceof Double ? (Double) durationObj : null;
                        // a duration of -1 or 0 means the call was never connected
                        if (duration != null && ((int) duration.doubleValue() == -1 || (int) duration.doubleValue() == 0)) {
                            // infoMap cannot be null here because duration was read from it; the
                            // (int) truncation above also counts values like 0.9 or -0.5 as not
                            // connected.
                            Object inObj = infoMap.get("isIncoming");
                            String isIncoming = inObj instanceof String ? (String) inObj : null;


                            // A missing isIncoming is treated as "0", so only the exact string "1"
                            // selects the incoming branch.
                            if (!Intrinsics.areEqual(isIncoming != null ? isIncoming : "0", "1")) {
                                String sender = row.getEvent().sender;
                                ServiceFactory instance = ServiceFactory.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
                                ISessionManager sessionManager = instance.getSessionManager();
                                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                                MXSession currentSession = sessionManager.getCurrentSession();
                                if (currentSession == null) {
                                    Intrinsics.throwNpe();
                                }

                                // Outgoing call that never connected: if the current user sent the
                                // hang-up they cancelled it, otherwise the other side rejected it.
                                if (Intrinsics.areEqual(sender, currentSession.getMyUserId())) {
                                    bodyView.setText(" 已取消");
                                } else {
                                    bodyView.setText(" 对方已拒绝");
                                }
                            } else {
                                String sender = row.getEvent().sender;
                                ServiceFactory instance = ServiceFactory.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
                                ISessionManager sessionManager = instance.getSessionManager();
                                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                                MXSession currentSession = sessionManager.getCurrentSession();
                                if (currentSession == null) {
                                    Intrinsics.throwNpe();
                                }


                                // Incoming call that never connected: a hang-up sent by the
                                // current user means they rejected it, otherwise the caller
                                // cancelled.
                                if (Intrinsics.areEqual(sender, currentSession.getMyUserId())) {
                                    bodyView.setText(" 已拒绝");
                                } else {
                                    bodyView.setText(" 对方已取消");
                                }
                            }
                        } else if (duration != null) {
                            // The cast binds before the division, so duration is truncated to a
                            // long and divided by 1000 as milliseconds; for example 65400.0
                            // becomes 65400 and then 65 seconds before formatting.
                            bodyView.setText(" 通话时长 " + CallUtilities.formatSecondsToHMS((long) duration.doubleValue()/1000));
                        } else {
                            bodyView.setText(" 通话结束");
                        }
                    }

                    break;
            }
        }


        // Repeats the session lookup for the icon, but here a missing session yields a null user
        // id instead of throwing.
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");

        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession != null ? currentSession.getMyUserId() : null;

        // The comparison is case-sensitive; isMe selects the blue icon variant, and everyone else
        // gets white.
        boolean isMe = StringsKt.equals(myUserId, row.getEvent().sender, false);
        int resId = 0;
        if (isVideoCall != null) {
            // Switch on hashCode and then equals: 48 and 49 are the hash codes of "0" and "1", so
            // "0" selects a voice icon and "1" a video icon.
            switch (isVideoCall.hashCode()) {
                case 48:
                    if (isVideoCall.equals("0")) {
                        resId = isMe ? R.drawable.v_voice_ico_end_blue : R.drawable.v_voice_ico_end_white;
                    }
                    break;
                case 49:
                    if (isVideoCall.equals("1")) {
                        resId = isMe ? R.drawable.v_video_ico_end_blue : R.drawable.v_video_ico_end_white;
                    }
            }
            bodyView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getMContext(), resId), null, null, null);
        } else {
            // Clears any icon left from a previous bind when the content has no isVideoCall
            // string.
            bodyView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
