/*
 * Message menu action that forwards a chat event to other conversations through the forward
 * manager service. The app configuration decides whether the option is offered, and only a fixed
 * set of message types is accepted. When the option is chosen, it waits for the security subject
 * to hold a value and then delegates to the shared helper. The helper refuses to forward from
 * secret rooms that disallow it, or when the security flag is false. For media in encrypted rooms
 * it downloads the file and hands it to DownloadForwardConsumer to be uploaded again; in every
 * other case it sends the raw event content with the source room id.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.repository.matrix.MediaCacheExtKt;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.SecurityWallReplace;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

@SuppressLint("CheckResult")
public final class ForwardOption extends MediaOption {

    public static final ForwardHelper helper = new ForwardHelper();

    private final int menuId = R.id.forward;

    public ForwardOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuId() {
        return menuId;
    }

    @NotNull
    private static String safeStringValue(@Nullable String value) {
        return value == null ? "" : value;
    }

    @Override
    public boolean isEnabled() {
        boolean result = false;
        // An unsent media message never offers forwarding. A sent event, or any message that is
        // not media, is then governed by the app config forward switch.
        if (getEvent().isSent() || !(getMessage() instanceof MediaMessage)) {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            result = serviceFactory.getOptions().appConfig.chat.forward;
        }
        return result;
    }

    @Override
    public boolean isTypeSupport(@NotNull String type) {
        boolean result = true;
        // Any msgtype not listed here, such as "m.audio", falls to default and returns false.
        switch (type) {
            case "m.text":
            case "m.emote":
            case "m.image":
            case "m.video":
            case "m.location":
            case "m.file":
            case "m.webview":
            case "fc.applet":
            case "m.swan.product":
            case "m.combine_forward":
            case "m.alert":
            case "m.url":
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @SuppressLint("CheckResult")
    @Override
    public void process() {
        // While the security subject has no value, process subscribes to it and runs again each
        // time a value is emitted. The early return keeps the helper from running with a missing
        // flag.
        if (getSubject().getValue() == null) {
            getSubject().subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSecurityEnabled) {
                    process();
                }
            });
            return;
        }
        // The event content goes out as its JSON string, together with the current room id and the
        // security flag, which is now non-null.
        helper.forward(getContext(), getEvent().getContent().toString(), getRoom().getRoomId(),
                (Boolean) Objects.requireNonNull(getSubject().getValue()));
    }

    public static final class ForwardHelper {

        private ForwardHelper() {
        }

        /**
         * Checks run in order: the secret-room restriction, then the security flag, then the
         * encrypted-media case. The first check that fails shows a toast and stops.
         */
        public void forward(@NotNull final Activity context, @NotNull String content,
                            @Nullable String originalRoomId, boolean isSecurityEnabled) {

            // requireNonNull throws if no session is active, so this must only be called while a
            // session exists.
            MXSession currentSession = Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager()
                    .getCurrentSession());
            // The room may be null. In that case every room-based check below is skipped and the
            // content is forwarded directly.
            Room room = currentSession.getDataHandler().getRoom(originalRoomId);

            if (room != null && room.getState().is_secret && !room.getState().enable_forward) {
                Toast.makeText(context, SecurityWallReplace.INSTANCE.replace("此群是保密群，已设置禁止转发"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isSecurityEnabled) {
                Toast.makeText(context, SecurityWallReplace.INSTANCE.replace("此文件是保密墙文件，已设置禁止转发"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Only media messages in encrypted rooms take the download path. Text in encrypted
            // rooms, and every message in unencrypted rooms, falls through to direct forwarding.
            if (room != null && room.isEncrypted()) {
                // The content string is parsed back into a typed message so that its media fields
                // can be read.
                Message message = JsonUtils.toMessage(GsonKt.getGson().fromJson(content, JsonElement.class));
                if (message instanceof MediaMessage) {
                    Toast.makeText(context, "正在导出加密文件，请稍候...", Toast.LENGTH_SHORT).show();
                    MXSession mediaSession = ServiceFactory.getInstance().getSessionManager()
                            .getCurrentSession();
                    // If the session or its media cache is missing, the method returns silently
                    // after the toast has already been shown.
                    if (mediaSession == null) {
                        return;
                    }
                    MXMediasCache mediasCache = mediaSession.getMediasCache();
                    if (mediasCache == null) {
                        return;
                    }
                    MediaMessage mediaMessage = (MediaMessage) message;
                    // Only file, image and video messages supply encryption info here; any other
                    // media type passes null to the download.
                    EncryptedFileInfo encryptedFileInfo = null;
                    if (message instanceof FileMessage) {
                        encryptedFileInfo = ((FileMessage) message).file;
                    } else if (message instanceof ImageMessage) {
                        encryptedFileInfo = ((ImageMessage) message).file;
                    } else if (message instanceof VideoMessage) {
                        encryptedFileInfo = ((VideoMessage) message).file;
                    }

                    Single<File> single = MediaCacheExtKt.downloadMedia(mediasCache, mediaMessage.getOUrl(),
                            mediaMessage.getMimeType(), encryptedFileInfo);
                    // The result arrives asynchronously: on success DownloadForwardConsumer
                    // uploads and forwards the file, and a failure is only logged. A null single
                    // means nothing is forwarded.
                    if (single != null) {
                        single.subscribe(new DownloadForwardConsumer(context, room, originalRoomId),
                                DownloadErrorConsumer.INSTANCE);
                    }
                    // Returning here keeps the encrypted original content from also being
                    // forwarded directly.
                    return;
                }
            }

            // A null source room id is sent as an empty string.
            ForwardContent forwardContent = new ForwardContent(content, safeStringValue(originalRoomId));
            ARouter.getInstance().navigation(IForwardManager.class).sendForward(context, forwardContent);
        }

        // default value of isSecurityEnabled is true
        public void forward(@NotNull Activity context, @NotNull String content, @Nullable String originalRoomId) {
            // Because the security flag is fixed to true here, only the secret-room rule can block
            // this forward.
            forward(context, content, originalRoomId, true);
        }

    }
}
