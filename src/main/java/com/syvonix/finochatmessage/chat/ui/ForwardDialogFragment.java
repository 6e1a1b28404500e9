/*
 * Shows a confirm dialog that forwards one shared message into a room, with an optional typed
 * comment. onCreateView reads the target room id and the shared content JSON from the arguments
 * and resolves the current session and room. It wires the views only when all of them and the
 * session store are present, so otherwise the dialog shows an inert layout. Confirming dismisses
 * the dialog, sends the shared event and, once that succeeds, sends the comment as a separate text
 * event. The listener hears onForwardComplete after the last successful send, or onForward with
 * the failed event and an empty string when a send fails, both on the main thread.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.share.SharedMessageContent;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.message.MessageSendService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.Message;

public class ForwardDialogFragment extends BaseDialogFragment {

    private ForwardListener listener;

    private EditText messageEditText;

    private String roomId;

    private String shareContent;

    private MXSession session;

    private MessageSendService messageSendService;

    private Room room;

    /**
     * onForward receives an event whose send failed, and every call made here passes an empty
     * comment string; onForwardComplete fires once the whole forward has succeeded.
     */
    public interface ForwardListener {
        void onForward(Event event, String comment);

        void onForwardComplete();
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the layout is inflated, because a window feature has to be requested
        // before the dialog gets its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = inflater.inflate(R.layout.dialog_fragment_forward, container, false);

        Bundle args = getArguments();
        if (args == null) {
            return dialogView;
        }

        roomId = args.getString("ARG_KEY_TO_ROOM_ID");
        shareContent = args.getString("ARG_KEY_SHARE");
        // An empty or missing payload returns before bindViews, so neither button gets a click
        // handler and nothing can be sent.
        if (TextUtils.isEmpty(shareContent)) {
            return dialogView;
        }

        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        room = session != null ? session.getDataHandler().getRoom(roomId) : null;
        // Without a session or a room there is nothing to send to, so messageSendService stays
        // null and the buttons stay unwired.
        if (session == null || room == null) {
            return dialogView;
        }

        messageSendService = new MessageSendService(session, room);

        // A session without a store also stops before bindViews, which leaves the dialog inert
        // even though messageSendService was already built.
        if (session.getDataHandler().getStore() == null) {
            return dialogView;
        }

        bindViews(dialogView);

        return dialogView;
    }

    /**
     * Parses the shared payload and wraps its inner content object in a new message-type event,
     * sent as the current user to roomId. If Gson yields null, the event is built with null
     * content instead of failing here.
     */
    private Event buildShareEvent() {
        SharedMessageContent sharedMessageContent = GsonKt.getGson().fromJson(shareContent, SharedMessageContent.class);
        JsonObject eventContent = null;

        if (sharedMessageContent != null) {
            eventContent = sharedMessageContent.getContent();
        }

        Event event = new Event(Event.EVENT_TYPE_MESSAGE, eventContent, session.getCredentials().userId, roomId);

        return event;
    }

    /**
     * A null message gives a null event; otherwise the message is stamped with the current user
     * and roomId.
     */
    private Event buildEvent(Message message) {
        if (message == null) {
            return null;
        }
        return new Event(message, session.getCredentials().userId, roomId);
    }

    private void bindViews(View view) {
        TextView roomNameText = view.findViewById(R.id.tv_room_name);
        roomNameText.setText(RoomUtils.getRoomDisplayName(getActivity(), session, room));

        TextView shareText = view.findViewById(R.id.tv_message_content);
        shareText.setText("转发");

        TextView cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setText(getString(R.string.cancel));

        TextView confirmText = view.findViewById(R.id.tv_confirm);
        confirmText.setText(getString(R.string.confirm));

        ImageView roomAvatarImageView = view.findViewById(R.id.iv_room_avatar);

        FragmentActivity context = getActivity();
        if (context != null) {
            ImageLoaders.roomAvatarLoader().load(context, session, room, roomAvatarImageView);
        }

        messageEditText = view.findViewById(R.id.edt_leave_message);

        // throttleFirst drops any further clicks within one second of the first, and
        // bindToLifecycle ends the subscription with the fragment.
        com.jakewharton.rxbinding2.view.RxView.clicks(cancelText)
                .compose(this.bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCancelClicked);

        // The same throttle matters most here, because each accepted click dismisses the dialog
        // and starts a full send.
        com.jakewharton.rxbinding2.view.RxView.clicks(confirmText)
                .compose(this.bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClicked);
    }

    private void onCancelClicked(Object dummy) throws Exception {
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.2f;

            window.setAttributes(layoutParams);
        }
    }

    private void onConfirmClicked(Object dummy) throws Exception {
        closeAndSend();

    }

    /**
     * The dialog is dismissed first and the send carries on through callbacks, so results reach
     * the caller only through the listener.
     */
    private void closeAndSend() {
        dismiss();

        sendForwardMessage();
    }

    private void sendForwardMessage() {
        Event shareEvent = buildShareEvent();

        // A comment made only of whitespace trims to empty and counts as no comment.
        String comment = messageEditText.getText().toString().trim();

        // True makes the share event the last send; false makes sendMessage chain one more send
        // for the comment.
        boolean doNotSendMessage = TextUtils.isEmpty(comment);

        sendMessage(shareEvent, doNotSendMessage);

    }

    // After the event is sent, the typed comment follows as a text message unless doNotSendMessage is set.
    private void sendMessage(Event event, boolean doNotSendMessage) {
        messageSendService.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                // The chained comment send passes true, so completion is reported once, after the
                // last event.
                if (doNotSendMessage) {
                    notifySuccess();
                } else {
                    // createTextMessage re-reads the same trimmed text, which is non-empty here,
                    // and clears the field. Example: the comment " hi " sends the share event,
                    // then a text event with body "hi", then onForwardComplete.
                    sendMessage(buildEvent(createTextMessage()), true);
                }
            }

            // Hands the event to the listener when sending fails
            private void fallbackDispatch() {
                // For the chained comment send, the event handed over is the comment event rather
                // than the share event, and no completion follows.
                dispatchEvent(event, "");
            }

            @Override
            public void onNetworkError(Exception e) {
                fallbackDispatch();
            }

            @Override
            public void onMatrixError(MatrixError e) {
                fallbackDispatch();
            }

            @Override
            public void onUnexpectedError(Exception e) {
                fallbackDispatch();
            }
        });
    }

    private void notifySuccess() {
        if (listener != null) {
            // Posts the listener call to the Android main thread whatever thread the send callback
            // ran on; the Integer only carries one emission.
            Single.just(Integer.valueOf(1))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::notifyDone);
        }
    }

    private void notifyDone(Integer dummy) throws Exception {
        listener.onForwardComplete();
    }

    private Message createTextMessage() {
        String text = messageEditText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Message message = new Message();
        message.msgtype = Message.MSGTYPE_TEXT;
        message.body = text;

        // The field is cleared after reading, so a second call returns null.
        messageEditText.setText("");
        return message;
    }

    private void dispatchEvent(Event event, String content) {
        if (listener != null) {
            Single.just(event)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(e -> notifyListener(content, e));
        }
    }

    private void notifyListener(String content, Event event) throws Exception {
        listener.onForward(event, content);
    }
}
