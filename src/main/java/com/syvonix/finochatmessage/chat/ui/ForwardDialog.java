/*
 * Shows a preview of one stored chat message or knowledge item and forwards it to a single target
 * room, optionally followed by a text note typed in the dialog. onCreateView reads the arguments
 * and resolves session, rooms and store, and binds the buttons only when all of them resolve.
 * Confirm either sends a Matrix event directly or, when the net-disk feature is on, first
 * registers the forward with the net-disk service and rewrites media URLs from its response before
 * sending. Outcomes reach ForwardListener on the main thread: onFinished after the last send
 * succeeds, onForwarded with an empty receiver when a step fails.
 */
package com.syvonix.finochatmessage.chat.ui;

import com.google.gson.JsonObject;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syvonix.finochat.model.forward.Forward;
import com.syvonix.finochat.model.forward.KnowledgeForward;
import com.syvonix.finochat.model.forward.MessageForward;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MessageFlagKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.message.MessageSendService;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.rest.BaseNetDiskApiKt;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.LocationMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

/**
 * Lint's unchecked-result warning is suppressed because none of the Disposables returned by
 * subscribe calls in this class are stored.
 */
@SuppressLint("CheckResult")
public class ForwardDialog extends BaseDialogFragment {

    /**
     * Bundle keys read in onCreateView; if any of the four values is missing or empty, the dialog
     * shows only its bare layout.
     */
    private static final String ARG_KEY_USER_ID = "ARG_KEY_USER_ID";
    private static final String ARG_KEY_FROM_ROOM_ID = "ARG_KEY_FROM_ROOM_ID";
    private static final String ARG_KEY_TO_ROOM_ID = "ARG_KEY_TO_ROOM_ID";
    private static final String ARG_KEY_FORWARD_CONTENT = "ARG_KEY_FORWARD_CONTENT";

    private MXSession session;
    private Room room; // target room
    private EditText messageInput;
    private MessageSendService sendService;
    /**
     * Target room id, used as the room of every wrapped Event and as the only entry in the
     * net-disk target list.
     */
    private String toRoomId;

    /**
     * onForwarded is reached only from failure paths, always with an empty receiver; onFinished is
     * reached only after the final send of a confirm succeeds.
     */
    public interface ForwardListener {
        void onForwarded(Event event, String receiver);

        void onFinished();
    }

    /**
     * May stay null; dispatchNotify and notifyCompleted check it before posting anything.
     */
    private ForwardListener listener;

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Lightens the dim behind the dialog; applied in onStart because the window attributes
            // are only changed here, once the dialog is shown.
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }
    }

    private String fromRoomId;

    private IMXStore store;
    /**
     * Compared with forward.type to decide whether forward is cast to MessageForward or to
     * KnowledgeForward.
     */
    private static final String FORWARD_TYPE_MESSAGE = "FORWARD_TYPE_MESSAGE";
    private static final String FORWARD_TYPE_KNOWLEDGE = "FORWARD_TYPE_KNOWLEDGE";
    private Forward forward;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before the layout is returned, since a window feature cannot be requested once
        // the dialog content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_fragment_forward, container, false);
        Bundle args = getArguments();
        // Every early return skips initViews, so no click handlers are bound and the send paths
        // that use messageInput, sendService and store cannot run.
        if (args == null) {
            return root;
        }
        String userId = args.getString(ARG_KEY_USER_ID);
        fromRoomId = args.getString(ARG_KEY_FROM_ROOM_ID);
        toRoomId = args.getString(ARG_KEY_TO_ROOM_ID);
        forward = args.getParcelable(ARG_KEY_FORWARD_CONTENT);

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(fromRoomId)
                || TextUtils.isEmpty(toRoomId) || forward == null) {
            return root;
        }
        session = ServiceFactory.getInstance().getSessionManager().getSession(userId);
        if (session == null) {
            return root;
        }
        // fromRoom is the sender room, toRoom is the target room
        Room fromRoom = session.getDataHandler().getRoom(fromRoomId);
        room = session.getDataHandler().getRoom(toRoomId);
        // The source room must exist in the data handler as well, although later lookups use only
        // fromRoomId.
        if (session == null || fromRoom == null || room == null) {
            return root;
        }
        store = session.getDataHandler().getStore();
        if (store == null) {
            return root;
        }
        // The send service is bound to the target room, so every Event sent through it goes to
        // toRoomId.
        sendService = new MessageSendService(session, room);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        TextView roomNameView = root.findViewById(R.id.tv_room_name);
        // set room title
        String roomName = RoomUtils.getRoomDisplayName(getActivity(), session, room);
        roomNameView.setText(roomName);
        // set message content
        TextView messageContentView = root.findViewById(R.id.tv_message_content);
        // getMessageSummary can return null for an unresolved or unsupported item, in which case
        // the TextView shows no text.
        messageContentView.setText(getMessageSummary());
        // set cancel button
        TextView cancelView = root.findViewById(R.id.tv_cancel);
        cancelView.setText(getString(R.string.cancel));
        // set confirm button
        TextView confirmView = root.findViewById(R.id.tv_confirm);
        confirmView.setText(getString(R.string.confirm));
        ImageView roomAvatarView = root.findViewById(R.id.iv_room_avatar);
        FragmentActivity activity = getActivity();
        // set room avatar
        if (activity != null) {
            ImageLoaders.roomAvatarLoader().load(activity, session, room, roomAvatarView);
        }
        // leave message
        messageInput = root.findViewById(R.id.edt_leave_message);
        // throttleFirst keeps the first tap and drops further taps for one second, so a double tap
        // cannot dismiss or forward twice; bindToLifecycle ties the stream to the fragment
        // lifecycle.
        com.jakewharton.rxbinding2.view.RxView.clicks(cancelView)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> onCancelClick(o));

        com.jakewharton.rxbinding2.view.RxView.clicks(confirmView)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> onConfirmClick(o));
    }

    /**
     * Only called from notifyCompleted after its null check, and the integer is ignored.
     */
    private void notifyDone(Integer integer) throws Exception {
        listener.onFinished();
    }

    private void onCancelClick(Object o) throws Exception {
        dismiss();
    }

    /**
     * Path used when the net-disk feature is off: the Event is sent as is, and the flag is true
     * only when the trimmed note is empty, making this send the last one.
     */
    private void forwardDirect() {
        Message message = buildForwardMessage();
        if (message == null) {
            return;
        }

        Event event = wrapEvent(message);
        sendEvent(event, TextUtils.isEmpty(messageInput.getText().toString().trim()));
    }

    /**
     * Reloads the original event from the store by id in the source room and rebuilds a typed
     * Message from its content; returns null for a missing event, a non-message event or an
     * unhandled msgtype, which makes both send paths stop without notifying the listener.
     */
    private Message buildForwardMessage() {
        Message forwardMessage = null;
        if (FORWARD_TYPE_MESSAGE.equals(forward.type)) {
            MessageForward messageForward = (MessageForward) this.forward;
            Event event = store.getEvent(messageForward.eventId, fromRoomId);
            if (event == null) {
                return null;
            }
            if (Event.EVENT_TYPE_MESSAGE.equals(event.getType())) {
                String messageType = JsonUtils.getMessageMsgType(event.getContent());
                // A switch on a null String throws, so a missing msgtype is mapped to "" and falls
                // through every case, leaving the result null.
                switch (messageType == null ? "" : messageType) {
                    case Message.MSGTYPE_TEXT:
                    case Message.MSGTYPE_EMOTE:
                    case "m.alert":
                        Message quoteMessage = JsonUtils.toMessage(event.getContent());
                        forwardMessage = quoteMessage;
                        break;
                    case Message.MSGTYPE_IMAGE:
                        ImageMessage imgMessage = JsonUtils.toImageMessage(event.getContent());
                        forwardMessage = imgMessage;
                        break;
                    case Message.MSGTYPE_VIDEO:
                        VideoMessage videoMessage = JsonUtils.toVideoMessage(event.getContent());
                        forwardMessage = videoMessage;
                        break;
                    case Message.MSGTYPE_AUDIO:
                        AudioMessage audioMessage = JsonUtils.toAudioMessage(event.getContent());
                        forwardMessage = audioMessage;
                        break;
                    case Message.MSGTYPE_FILE:
                        FileMessage fileMessage = JsonUtils.toFileMessage(event.getContent());
                        forwardMessage = fileMessage;
                        break;
                    case "m.url":
                        UrlMessage urlMessage = JsonUtils.toUrlMessage(event.getContent());
                        forwardMessage = urlMessage;
                        break;
                    case Message.MSGTYPE_LOCATION:
                        LocationMessage locationMessage = JsonUtils.toLocationMessage(event.getContent());
                        forwardMessage = locationMessage;
                        break;
                }
            }
        } else if (FORWARD_TYPE_KNOWLEDGE.equals(forward.type)) {
            // Knowledge items need no store lookup; they are turned into an m.url message built
            // from the parcel's own fields.
            forwardMessage = knowledgeToUrlMessage((KnowledgeForward) forward);
        }

        return forwardMessage;
    }

    @NonNull
    private UrlMessage knowledgeToUrlMessage(KnowledgeForward knowledge) {
        UrlMessage message = new UrlMessage();
        message.msgtype = "m.url";
        message.body = knowledge.body;
        message.info = new UrlInfo();
        message.info.title = knowledge.title;
        message.info.description = knowledge.description;
        message.info.domain = knowledge.domain;
        message.info.url = knowledge.url;
        message.info.image = knowledge.image;
        message.info.source = knowledge.source;
        return message;
    }

    /**
     * Chains two sends when a note exists: with notifyCompleted false, success triggers a second
     * call for the note with true, whose success fires onFinished. Example: note "  hi " trims to
     * "hi", the forward is sent, then a text "hi", then onFinished. A failure at either step
     * reports the Event that failed.
     */
    private void sendEvent(Event event, final boolean notifyCompleted) {
        sendService.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (notifyCompleted) {
                    notifyCompleted();
                } else {
                    // send the leave message after the forwarded one
                    if (!messageInput.getText().toString().isEmpty()) {
                        Message leaveMessage = buildTextMessage();
                        Event leaveEvent = wrapEvent(leaveMessage);
                        sendEvent(leaveEvent, true);
                    }
                }
            }

            @Override
            public void onNetworkError(final Exception e) {
                notifyFailure();
            }

            @Override
            public void onMatrixError(final MatrixError e) {
                notifyFailure();
            }

            @Override
            public void onUnexpectedError(final Exception e) {
                notifyFailure();
            }

            // Reports the Event captured by this callback, which is the forward or the note
            // depending on which send failed.
            private void notifyFailure() {
                dispatchNotify(event, "");
            }
        });
    }

    /**
     * Net-disk path: the forward request is built first, possibly after remote lookups, and the
     * Matrix send happens only after the net-disk forward succeeds.
     */
    private void sendForward() {
        Message message = buildForwardMessage();

        if (message == null) {
            return;
        }

        Event event = wrapEvent(message);
        Single<ForwardMultiReq> request = buildForwardRequestObservable(event, message);
        if (request == null) {
            return;
        }

        // Lookups run on the io scheduler; a failure in either lookup is reported through
        // onSendFailed as a failed forward.
        request
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(req -> forwardNetdisk(event, message, req),
                        error -> onSendFailed(event, error));
    }

    /**
     * Posts onFinished to the main thread, because the send callback may arrive on another thread.
     */
    private void notifyCompleted() {
        if (this.listener != null) {
            Single.just(1)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(integer -> notifyDone(integer));
        }
    }

    /**
     * Targets always hold just toRoomId. For media, zipWith waits for both the security-wall and
     * the public-status lookup on the media URL and fails if either fails; other messages get a
     * ready request with no URL, both flags false and no security wall. The event content is
     * serialized with Gson in both cases.
     */
    private Single<ForwardMultiReq> buildForwardRequestObservable(Event event, Message message) {
        ArrayList<String> targets = new ArrayList<>();
        targets.add(toRoomId);
        Gson gson = new GsonBuilder().create();

        if (message instanceof MediaMessage) {
            String url = ((MediaMessage) message).getUrl();
            Single<SecurityWallBody> securityWall = BaseNetDiskApiKt.getBaseNetDiskApi().getSecurityWall(url);
            Single<PublicFile> publicFile = BaseNetDiskApiKt.getBaseNetDiskApi().isPublic(url);
            return securityWall.zipWith(publicFile,
                    (body, file) -> {
                        return buildForwardRequest(message, gson, event, url, targets, body, file);
                    });

        } else {
            return Single.just(new ForwardMultiReq(session.getMyUserId(),
                    message.msgtype,
                    gson.toJson(event.getContent()),
                    null,
                    ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId(),
                    fromRoomId,
                    null,
                    false,
                    false,
                    targets,
                    new ArrayList<>(),
                    null));
        }
    }

    /**
     * isPublic comes from the public-status lookup, and the security-wall flag is true exactly
     * when the lookup body carries a wall, which is also passed along in the request.
     */
    private ForwardMultiReq buildForwardRequest(Message message, Gson gson, Event event, String url,
                                                ArrayList<String> targets, SecurityWallBody body, PublicFile file) throws Exception {

        boolean isPublic = file.getPublic();
        SecurityWall securityWall = body.getSecurityWall();
        boolean withSecurityWallFromSpace = securityWall != null;
        return new ForwardMultiReq(session.getMyUserId(),
                message.msgtype,
                gson.toJson(event.getContent()),
                url,
                ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId(),
                fromRoomId,
                null,
                isPublic,
                withSecurityWallFromSpace,
                targets,
                new ArrayList<>(),
                securityWall);
    }

    private void forwardNetdisk(Event event, Message message, ForwardMultiReq req) throws Exception {
        forwardMultiple(event, message, req);
    }

    private void onSendFailed(Event event, Throwable error) throws Exception {
        dispatchNotify(event, "");
    }

    /**
     * Runs the net-disk forward on the io scheduler; success continues in onMultiForwarded, any
     * error reports the Event as failed.
     */
    private void forwardMultiple(Event event, Message message, ForwardMultiReq req) {
        NetdiskService.forwardMultiple(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((ForwardMultiRsp rsp) -> onMultiForwarded(message, req, event, rsp),
                        (Throwable e) -> onNetdiskError(event, e));
    }

    private void onNetdiskError(Event event, Throwable e) throws Exception {
        dispatchNotify(event, "");
    }

    /**
     * For media, an empty successRoom list ends the flow with no listener call; otherwise flag 2
     * is added when a security wall was sent, the URL is replaced by the first successRes entry,
     * and the Event content is rebuilt from the changed message. Non-media events are sent
     * unchanged.
     */
    private void onMultiForwarded(Message message, ForwardMultiReq req,
                                  Event event, ForwardMultiRsp rsp) throws Exception {

        if (message instanceof MediaMessage) {
            if (rsp.getSuccessRoom().size() < 1) {
                return;
            }
            if (req.getSecurityWall() != null) {
                MessageFlagKt.addFlag(message, 2);
            }

            ((MediaMessage) message).setUrl(null, rsp.getSuccessRes().get(0));
            JsonObject content = JsonUtils.toJson(message);
            event.updateContent(content);
        }
        sendEvent(event, TextUtils.isEmpty(messageInput.getText().toString().trim()));
    }

    /**
     * Posts the failure callback to the main thread, and does nothing when no listener is set.
     */
    private void dispatchNotify(Event event, String receiver) {
        if (listener == null) {
            return;
        }
        Single.just(event)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(event1 -> notifyForwarded(receiver, event1));
    }

    private void notifyForwarded(String receiver, Event event) throws Exception {
        listener.onForwarded(event, receiver);
    }

    /**
     * Dismisses before sending; the callbacks still use this instance's fields, so a listener set
     * on the fragment is still notified.
     */
    private void onConfirm() {
        dismiss();
        if (SessionKt.getFinoFeature().isNetDisk()) {
            sendForward();
        } else {
            forwardDirect();
        }
    }

    private void onConfirmClick(Object o) throws Exception {
        onConfirm();
    }

    /**
     * The sender comes from the session credentials and the room is always the target room.
     */
    private Event wrapEvent(Message message) {
        String sender = session.getCredentials().userId;
        return new Event(message, sender, toRoomId);
    }

    @NonNull
    private Message buildTextMessage() {
        // The note body is trimmed, matching the emptiness checks that decide whether a note is
        // sent.
        String messageContent = messageInput.getText().toString().trim();
        Message leaveMessage = new Message();
        leaveMessage.msgtype = Message.MSGTYPE_TEXT;
        leaveMessage.body = messageContent;
        // clear input content
        messageInput.setText("");
        return leaveMessage;
    }

    /**
     * Builds the preview line: image, video and audio show a bracketed type label, a file shows
     * the label followed by its body, a link shows its title or "" when info is missing, and text,
     * emote, alert and location show their body. It returns null when the event is missing, is not
     * a message, or has an unhandled msgtype, and also for an unknown forward type.
     */
    private String getMessageSummary() {
        if (FORWARD_TYPE_MESSAGE.equals(forward.type)) {
            MessageForward messageForward = (MessageForward) this.forward;
            Event event = store.getEvent(messageForward.eventId, fromRoomId);
            if (event == null) {
                return null;
            }
            if (Event.EVENT_TYPE_MESSAGE.equals(event.getType())) {
                String messageType = JsonUtils.getMessageMsgType(event.getContent());
                if (messageType == null) {
                    messageType = "";
                }

                Message message;
                switch (messageType) {
                    case Message.MSGTYPE_TEXT:
                    case Message.MSGTYPE_EMOTE:
                    case "m.alert":
                        message = JsonUtils.toMessage(event.getContent());
                        break;
                    case Message.MSGTYPE_IMAGE:
                        return "[" + getString(R.string.message_type_picture) + "]";
                    case Message.MSGTYPE_VIDEO:
                        return "[" + getString(R.string.message_type_video) + "]";
                    case Message.MSGTYPE_AUDIO:
                        return "[" + getString(R.string.message_type_audio) + "]";
                    case Message.MSGTYPE_FILE:
                        FileMessage fileMessage = JsonUtils.toFileMessage(event.getContent());
                        // Example: a file with body "report.pdf" previews as the bracketed file
                        // label immediately followed by "report.pdf".
                        return "[" + getString(R.string.file) + "]" + fileMessage.body;
                    case "m.url":
                        UrlMessage urlMessage = JsonUtils.toUrlMessage(event.getContent());
                        UrlInfo urlInfo = urlMessage.info;
                        if (urlInfo == null) {
                            return "";
                        }
                        return urlInfo.title;
                    case Message.MSGTYPE_LOCATION:
                        LocationMessage locationMessage = JsonUtils.toLocationMessage(event.getContent());
                        message = locationMessage;
                        break;
                    default:
                        return null;
                }
                return message.body;
            }
        } else if (FORWARD_TYPE_KNOWLEDGE.equals(forward.type)) {
            KnowledgeForward knowledgeForward = (KnowledgeForward) forward;
            return knowledgeForward.title;
        }
        return null;
    }
}
