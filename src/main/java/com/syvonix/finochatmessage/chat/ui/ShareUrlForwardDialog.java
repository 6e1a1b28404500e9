/*
 * Shows a confirmation dialog that forwards a shared link into one chat room, with an optional
 * typed note. onCreateView reads the target room id and the link from the arguments and resolves
 * the current session and room. It binds the views only when all of them are present; otherwise it
 * returns an inert layout. Confirming dismisses the dialog and sends a link message, then the note
 * as a text message once the link succeeds. Results reach the listener on the main thread: a
 * failed send goes to onForward with the failed event, and a finished send goes to onCancelled.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.net.Uri;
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

import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.message.MessageSendService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;

import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Single;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;

public class ShareUrlForwardDialog extends BaseDialogFragment {

    /**
     * Set in onCreateView and left null when it returns early; bindViews runs only when all of
     * these are set, so the click handlers that use them exist only then.
     */
    private MXSession session;
    private Room room;
    private String roomId;
    private SharedUrl sharedUrl;

    private MessageSendService sendService;

    private ShareForwardListener listener;

    /**
     * Assigned in bindViews and read twice per send: once to decide whether a note follows the
     * link, and again to build that note after the link succeeds.
     */
    private EditText leaveMessageEdit;

    /**
     * Wraps a message as an event from the signed-in user in the target room; a null message, as
     * buildTextMessage returns for a blank note, gives null.
     */
    private Event createEvent(Message message) {
        if (message == null) {
            return null;
        }
        return new Event(message, session.getCredentials().userId, roomId);
    }

    /**
     * Both callbacks are posted to the main thread by forwardEvent and postFinished, and only when
     * a listener is set at that moment.
     */
    public interface ShareForwardListener {

        void onForward(Event event, String leaveMessage);

        void onCancelled();

    }

    private void bindViews(View view) {
        TextView tvRoomName = view.findViewById(R.id.tv_room_name);
        tvRoomName.setText(RoomUtils.getRoomDisplayName(getActivity(), session, room));

        TextView tvMessageContent = view.findViewById(R.id.tv_message_content);
        tvMessageContent.setText(getDisplayText());

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setText(getString(R.string.cancel));

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(getString(R.string.confirm));

        ImageView ivAvatar = view.findViewById(R.id.iv_room_avatar);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ImageLoaders.roomAvatarLoader().load(activity, session, room, ivAvatar);
        }

        leaveMessageEdit = view.findViewById(R.id.edt_leave_message);

        // 按钮点击
        RxView.clicks(tvCancel)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCancelClicked);
        // Like the cancel button above, confirm ignores taps within one second of the last
        // accepted tap, so a double tap cannot send twice; both subscriptions end with the
        // dialog's lifecycle.
        RxView.clicks(tvConfirm)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClicked);
    }

    /**
     * Cancel only dismisses the dialog; the listener is not called.
     */
    private void onCancelClicked(Object objects) throws Exception {
        dismiss();
    }

    private void onConfirmClicked(Object object) throws Exception {
        dismissAndSend();
    }

    private Message buildDefaultMessage() {
        return buildUrlMessage();
    }

    /**
     * Trims the note, and a blank note gives null. A non-blank note is cleared from the field as
     * it is read, so a second call returns null.
     */
    private Message buildTextMessage() {
        String text = leaveMessageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            Message message = new Message();
            message.msgtype = Message.MSGTYPE_TEXT;
            message.body = text;

            leaveMessageEdit.setText("");
            return message;
        }
    }

    /**
     * The dialog closes before the send starts; the send carries on through the callback passed to
     * the send service, so results arrive after the dialog is gone.
     */
    private void dismissAndSend() {
        dismiss();
        sendMessage();
    }

    private void sendMessage() {
        // finishAfter is true when the trimmed note is empty: a note of only spaces counts as
        // none, so only the link is sent and completion is reported right after it.
        sendEvent(createEvent(buildDefaultMessage()), TextUtils.isEmpty(leaveMessageEdit.getText().toString().trim()));
    }

    /**
     * The posted integer is ignored; completion is signalled through onCancelled.
     */
    private void notifyFinished(Integer i) throws Exception {
        listener.onCancelled();
    }

    /**
     * On success with finishAfter false, this builds the note and sends it with finishAfter true,
     * so a chain is at most two sends. Any error passes the event that failed, link or note, to
     * forwardEvent with an empty leave message.
     */
    private void sendEvent(Event event, final boolean finishAfter) {
        sendService.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                if (finishAfter) {
                    postFinished();
                } else {
                    sendEvent(createEvent(buildTextMessage()), true);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                sendFailed();
            }

            @Override
            public void onMatrixError(MatrixError e) {
                sendFailed();
            }

            @Override
            public void onUnexpectedError(Exception e) {
                sendFailed();
            }

            private void sendFailed() {
                forwardEvent(event, "");
            }
        });
    }

    /**
     * The listener is called on the main thread, whatever thread the send callback ran on; with no
     * listener set, the event is dropped.
     */
    private void forwardEvent(Event event, String leaveMsg) {
        if (listener != null) {
            Single.just(event)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(e -> notifyForward(leaveMsg, e));
        }
    }

    private void notifyForward(String leaveMsg, Event event) throws Exception {
        listener.onForward(event, leaveMsg);
    }

    private void postFinished() {
        if (listener != null) {
            Single.just(Integer.valueOf(1))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::notifyFinished);
        }
    }

    /**
     * The message body and info.description both take the link's description. The domain is the
     * host that Uri.parse finds in the link, which is null when the link has no host part.
     */
    public UrlMessage buildUrlMessage() {
        UrlMessage message = new UrlMessage();
        message.msgtype = "m.url";
        message.body = sharedUrl.getDescription();
        message.info = new UrlInfo();
        message.info.title = sharedUrl.getTitle();
        message.info.description = sharedUrl.getDescription();
        message.info.domain = Uri.parse(sharedUrl.getUrl()).getHost();
        message.info.url = sharedUrl.getUrl();
        message.info.image = sharedUrl.getImageUrl();
        message.info.source = sharedUrl.getSource();
        return message;
    }

    public void setListener(ShareForwardListener l) {
        listener = l;
    }

    /**
     * Picks the first non-empty value of title, description and link. With an empty title and a
     * description of "Weekly notes", the description is shown.
     */
    private String getDisplayText() {
        String text = sharedUrl.getTitle();
        if (TextUtils.isEmpty(text)) {
            text = sharedUrl.getDescription();
        }
        if (TextUtils.isEmpty(text)) {
            text = sharedUrl.getUrl();
        }
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it comes
        // ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.dialog_fragment_forward, container, false);

        Bundle args = getArguments();
        if (args == null) {
            return view;
        }

        roomId = args.getString("ARG_KEY_TO_ROOM_ID");
        sharedUrl = args.getParcelable("ARG_KEY_SHARE");
        // Each early return hands back the unbound layout, whose buttons have no handlers, and it
        // may leave session, room and sendService null.
        if (TextUtils.isEmpty(roomId) || sharedUrl == null || sharedUrl.getUrl().isEmpty()) {
            return view;
        }

        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        room = session != null ? session.getDataHandler().getRoom(roomId) : null;

        if (session == null || room == null) {
            return view;
        }

        sendService = new MessageSendService(session, room);

        // A session whose data handler has no store still gets a send service, but its views stay
        // unbound.
        if (session.getDataHandler().getStore() == null) {
            return view;
        }

        //content view
        bindViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Lightens the backdrop behind the dialog to a 20% dim.
            windowParams.dimAmount = 0.2f;
            window.setAttributes(windowParams);
        }
    }
}
