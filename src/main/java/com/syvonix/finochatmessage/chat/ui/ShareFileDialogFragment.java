/*
 * Shows a confirm dialog that sends one or more shared files into a room, then uploads them while
 * a progress line is shown. onCreateView reads the SharedFile and room id, resolves the session
 * and room, and sets up a FileUploader whose callbacks drive the rest. Views are bound only when
 * every lookup succeeds. Confirming sends the typed comment as a text event, starts the upload on
 * an IO thread and swaps the summary board for the progress layout. Each event from the uploader
 * is sent directly, or, when the share carries a space file, is first registered through
 * NetdiskService and then sent once per returned resource. uploadedCount, uploadFailed and
 * completionNotified are shared by the upload and send callbacks and decide the progress text,
 * when the dialog closes and when completion is reported.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.modules.base.BaseDialogFragment;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MessageFlagKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.message.MessageSendService;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.R;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.jetbrains.anko.ToastsKt;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

import retrofit2.HttpException;

@SuppressLint("CheckResult")
public class ShareFileDialogFragment extends BaseDialogFragment {

    private ShareFileListener listener;

    private EditText messageEditText;

    private String roomId;

    private MXSession session;

    private SharedFile sharedFile;

    private Room room;

    private FileUploader fileUploader;

    private MessageSendService messageSendService;

    private TextView progressText;

    private LinearLayout progressLayout;

    private RelativeLayout progressBoard;

    /**
     * Counts the items whose status reached 5. It is compared with the shared item count both to
     * dismiss the dialog and to allow the completion notice.
     */
    private int uploadedCount = 0;

    /**
     * Set once any upload file reports status 4 and never cleared, so from then on the progress
     * line keeps the error text.
     */
    private boolean uploadFailed = false;

    /**
     * Limits onShareComplete to one call, since several sends can each succeed after all items are
     * counted.
     */
    private boolean completionNotified = false;

    /**
     * onShare receives an event whose send failed, with an empty comment string in every call made
     * here; onShareComplete follows a successful send made once all items are counted.
     */
    public interface ShareFileListener {
        void onShare(Event event, String comment);

        void onShareComplete();
    }

    public void setListener(ShareFileListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = inflater.inflate(R.layout.dialog_fragment_send, container, false);

        Bundle args = getArguments();
        if (args == null) {
            return dialogView;
        }

        sharedFile = args.getParcelable("ARG_KEY_SHARE");
        // A missing file or an empty item list returns before bindViews, so the confirm button has
        // no handler and the uploader is never reached.
        if (sharedFile == null || sharedFile.getSharedData().isEmpty()) {
            return dialogView;
        }

        roomId = args.getString("ARG_KEY_TO_ROOM_ID");

        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        room = session != null ? session.getDataHandler().getRoom(roomId) : null;
        if (session == null || room == null) {
            return dialogView;
        }

        messageSendService = new MessageSendService(session, room);

        if (session.getDataHandler().getStore() == null) {
            return dialogView;
        }

        // The uploader is built only after every check above passes. Its listener is set before
        // any upload can begin, since uploading starts only from the confirm button wired in
        // bindViews.
        fileUploader = new FileUploader(this.getContext(), this.room);
        fileUploader.setListener(new FileUploadListener() {
            @Override
            public void onEventAvailable(Event event, ArrayList<String> resIds) {
                // Without a space file the uploaded event is sent as it is. With one, only message
                // events whose content parses to a MediaMessage go on to forwardMultiple, and any
                // other event is not sent.
                SpaceFile spaceFileUnwrapped = sharedFile.getSpaceFile();
                if (spaceFileUnwrapped == null) {
                    sendEvent(event);
                } else {
                    if (Event.EVENT_TYPE_MESSAGE.equals(event.getType())) {
                        //获取event中的message内容
                        Message message = JsonUtils.toMessage(event.getContent());
                        if (message instanceof MediaMessage) {
                            if (sharedFile.getSecurityWall() != null) {
                                // The flag is set on the message before forwardMultiple serializes
                                // it, so it ends up in the request JSON.
                                MessageFlagKt.addFlag(message, 2);
                            }
                            forwardMultiple(spaceFileUnwrapped, resIds, event, (MediaMessage) message);
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(String fileName, int progress) {
                Log.e("ShareFileDialogFragment", "onProgressChanged " + fileName + ", " + progress);
                // Progress is recomputed from the uploader's whole list on every change, not from
                // this one file.
                refreshProgress();
            }

            @Override
            public void onStatusChanged(String fileName, int status) {
                Log.e("ShareFileDialogFragment", "onStatusChanged " + fileName + ", " + status);
                // Only status 5 advances uploadedCount, and when the count reaches the number of
                // shared items the dialog dismisses itself.
                if (status == 5) {
                    uploadedCount++;
                    Log.e("ShareFileDialogFragment", "onStatusChanged uploadedCount == " + uploadedCount);
                    if (uploadedCount == sharedFile.getSharedData().size()) {
                        dismiss();
                    }
                }
                refreshProgress();
            }
        });

        bindViews(dialogView);

        return dialogView;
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
        progressBoard = view.findViewById(R.id.rlMessageBoard);
        // The summary board starts visible and the progress layout starts hidden; startSending
        // swaps them.
        progressBoard.setVisibility(View.VISIBLE);

        TextView roomNameText = view.findViewById(R.id.tv_room_name);
        roomNameText.setText(RoomUtils.getRoomDisplayName(getActivity(), session, room));

        TextView messageContentText = view.findViewById(R.id.tv_message_content);
        messageContentText.setText(getShareSummary());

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

        // Clicks are throttled to the first one per second and tied to the fragment's lifecycle;
        // the same holds for the confirm button and the progress cancel button below.
        com.jakewharton.rxbinding2.view.RxView.clicks(cancelText)
                .compose(this.bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCancelClicked);

        com.jakewharton.rxbinding2.view.RxView.clicks(confirmText)
                .compose(this.bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClicked);

        progressLayout = view.findViewById(R.id.rlProgress);
        progressLayout.setVisibility(View.GONE);

        progressText = view.findViewById(R.id.tvProgress);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        // This cancel button belongs to the progress layout and closes the dialog while the upload
        // is shown.
        com.jakewharton.rxbinding2.view.RxView.clicks(tvCancel)
                .compose(this.bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDismissClicked);
    }

    /**
     * Builds the one-line preview. It is empty for no items or a null single item, and a bare file
     * tag for several items or a missing MIME type. Otherwise it is a picture, video or file tag
     * followed by the file name; for example, one item of type image/png named a.png gives the
     * picture tag followed by a.png.
     */
    private String getShareSummary() {
        ArrayList<SharedDataItem> sharedItems = sharedFile.getSharedData();

        if (sharedItems.isEmpty()) {
            return "";
        }

        if (sharedItems.size() > 1) {
            return "[" + getString(R.string.file) + "]";
        }

        SharedDataItem item = sharedItems.get(0);
        if (item == null) {
            return "";
        }

        String mimeType = item.getMimeType(getContext());
        if (mimeType == null || mimeType.isEmpty()) {
            return "[" + getString(R.string.file) + "]";
        }

        String name = item.getFileName(getContext());

        if (mimeType.startsWith("image/")) {
            String pictureTag = "[" + getString(R.string.message_type_picture) + "]";
            return pictureTag + name;
        } else if (mimeType.startsWith("video/")) {
            String videoTag = "[" + getString(R.string.message_type_video) + "]";
            return videoTag + name;
        }

        String fileTag = "[" + getString(R.string.file) + "]";
        return fileTag + name;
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
        startSending();
    }

    private void onDismissClicked(Object dummy) throws Exception {
        this.dismiss();
    }

    /**
     * The comment is sent before the upload is scheduled, so its text event goes out ahead of the
     * file events. The upload runs on an IO thread, and any error there is only logged.
     */
    private void startSending() {
        progressBoard.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        sendShareMessage();
        Single.just(sharedFile.getSharedData())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        sharedItems -> {
                            startUpload(sharedItems);
                        },
                        ShareFileDialogFragment::logError
                );

        // Shows an initial progress line at once, before the first uploader callback arrives.
        refreshProgress();
    }

    private static void logError(Throwable error) throws Exception {
        Log.e("ShareFileDialogFragment", error.getLocalizedMessage());
    }

    /**
     * Averages progress over all shared items: the per-file progress from the uploader list plus
     * 100 for each counted upload, divided by the item count with integer division. Example: 3
     * items, uploadedCount 1 and list progresses of 50 and 20 give (50 + 20 + 100) / 3 = 56.
     */
    private void refreshProgress() {
        int totalCount = sharedFile.getSharedData().size();

        if (totalCount > 0) {
            List<UploadFile> fileList = fileUploader.getUploadFileList();
            int count = fileList.size();
            Log.e("ShareFileDialogFragment", "uploadCount == " + count);
            int sum = 0;
            // With an empty uploader list the sum stays 0, even if some uploads were already
            // counted.
            if (count > 0) {
                for (UploadFile f : fileList) {
                    sum += f.getProgress();
                    if (f.getStatus() == 4) {
                        uploadFailed = true;
                    }
                }
                sum += uploadedCount * 100;

                sum = sum / totalCount;
            }
            Log.e("ShareFileDialogFragment", "(uploadedCount, averageProgress) == (" + uploadedCount + ", " + sum + ")");
            int progress = sum;
            // The text is set on the main thread, because refreshProgress is reached from uploader
            // callbacks as well as from the UI.
            Single.just(progressText)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(text -> updateProgressText(totalCount, progress, text));
        }
    }

    private void updateProgressText(int totalCount, int progress, TextView text) throws Exception {
        // A detached fragment cannot resolve string resources, so a late update is dropped.
        if (getActivity() == null) {
            return;
        }

        if (uploadFailed) {
            text.setText(R.string.file_upload_error);
        } else {
            String label = getString(R.string.file);
            // Fills the sending string with the file label, the counted uploads, the total and the
            // percent.
            String message = getString(R.string.fc_is_sending_with_progress, label, String.valueOf(uploadedCount), String.valueOf(totalCount), progress + "%");
            text.setText(message);
        }
    }

    private void startUpload(ArrayList<SharedDataItem> sharedItems) throws Exception {
        // The comment event is started in startSending before the files, so it goes out ahead of them.
        fileUploader.startUpload(sharedItems);
    }

    /**
     * A blank comment sends nothing. Otherwise the text event goes through sendEvent like any file
     * event, so its success can also trigger completion.
     */
    private void sendShareMessage() {
        Message message = createTextMessage();
        if (message != null) {
            sendEvent(buildEvent(message));
        }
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

    /**
     * Used for the comment and for every file event, so each success checks whether all items are
     * counted before notifying.
     */
    private void sendEvent(Event event) {
        messageSendService.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                // Completion needs both a successful send and uploadedCount already equal to the
                // item count, and the flag stops a second notice.
                if (!completionNotified && uploadedCount == sharedFile.getSharedData().size()) {
                    completionNotified = true;
                    notifySuccess();
                }
            }

            // Hands the event to the listener when sending fails
            private void fallbackDispatch() {
                // On a failed send the listener receives the event itself with an empty comment,
                // and completionNotified is left as it is.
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
            // Posts onShareComplete to the main thread from the send callback; the Integer only
            // carries one emission.
            Single.just(Integer.valueOf(1))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::notifyDone);
        }
    }

    private void notifyDone(Integer dummy) throws Exception {
        listener.onShareComplete();
    }

    private void dispatchEvent(Event event, String content) {
        if (listener != null) {
            Single.just(event)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(e -> notifyListener(content, e));
        }
    }

    private void notifyListener(String content, Event event) throws Exception {
        listener.onShare(event, content);
    }

    /**
     * 多群转发
     *
     * @param oldFile  shared space file
     * @param resIds   ids
     * @param event    event
     * @param newMsg   media message to forward
     */
    private void forwardMultiple(SpaceFile oldFile, ArrayList<String> resIds, Event event, MediaMessage newMsg) {
        // Registers the uploaded media with NetdiskService for resIds. The request passes the
        // message JSON and URL, the current user id, the space file's owner and public setting,
        // the trace setting and the security wall. It runs on an IO thread, and every entry in the
        // response's success lists leads to one more send of the same event.
        boolean trace = sharedFile.isTraceable();
        NetdiskService.forwardMultiple(new ForwardMultiReq(
                session.getMyUserId(),
                newMsg.msgtype,
                new GsonBuilder().create().toJson(newMsg),
                newMsg.getUrl(),
                ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId(),
                null,
                oldFile.getOwner(),
                oldFile.getPublic(),
                trace,
                resIds,
                new ArrayList<>(),
                sharedFile.getSecurityWall()
        )).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(resp -> {
                    // This runs before observeOn, so sendEvent is called off the main thread.
                    // getSuccessRes must have at least as many entries as getSuccessRoom, because
                    // the two lists are paired by index.
                    for (int i = 0; i < resp.getSuccessRoom().size(); i++) {
                        // The event content is rewritten on each pass, so each send carries the
                        // URL for its own entry.
                        newMsg.setUrl(null, resp.getSuccessRes().get(i));
                        event.updateContent(JsonUtils.toJson(newMsg));
                        sendEvent(event);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        ShareFileDialogFragment::onMultiForwardSuccess,
                        throwable -> showSendError(throwable)
                );
    }

    private static void onMultiForwardSuccess(ForwardMultiRsp rsp) throws Exception {

    }

    /**
     * Errors from the request or from the doOnSuccess loop arrive here on the main thread. An HTTP
     * 410 gets one fixed toast text and any other error gets another, and nothing is shown once
     * the fragment is detached.
     */
    private void showSendError(Throwable throwable) throws Exception {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String message;
        Throwable e = throwable;
        if (e instanceof HttpException && ((HttpException) e).code() == 410) {
            message = "文件已删除";
        } else {
            message = "发送失败";
        }
        ToastsKt.toast(context, message);
    }
}
