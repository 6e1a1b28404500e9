/*
 * Adds a "favorite" action to the chat message menu that saves a message to the net disk through
 * NetdiskService. isEnabled shows the action only when the license grants the net-disk feature and
 * the app config enables chat favorites. process waits until the subject holds a Boolean, then
 * passes the message type, its JSON, any media URL, the sender and the room ID to
 * FavoriteHelper.addFavorite. addFavorite refuses with a toast in secret rooms that forbid
 * favorites, or when the flag is false. In encrypted rooms, media messages are first downloaded
 * through the media cache and uploaded again with FileUploader, and the favorite is then sent with
 * the new net-disk ID; all other cases are favorited at once with the original URL.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.matrix.MediaCacheExtKt;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.utils.SecurityWallReplace;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;

import io.reactivex.Single;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;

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
public final class FavoriteOption extends MediaOption {

  /**
   * One shared helper that process uses; other code can call addFavorite on it without creating an
   * option.
   */
  public static final FavoriteHelper Companion = new FavoriteHelper();
  /**
   * Set once in the constructor to R.id.favorite.
   */
  private final int menuId;

  @Override
  public int getMenuId() {
    return this.menuId;
  }

  @Override
  public boolean isEnabled() {
    // Both conditions must hold: if the net-disk feature is not licensed, or chat.favorite is
    // false, the action is disabled.
    FinoFeature feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
    if (feature.isNetDisk()) {
      ServiceFactory instance = ServiceFactory.getInstance();
      AppConfig appConfig = instance.getOptions().appConfig;
      if (appConfig.chat.favorite) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isTypeSupport(@NotNull String type) {
    // Exact, case-sensitive match against ten msgtype strings; any other type is rejected.
    return "m.text".equals(type) || "m.alert".equals(type) || "m.emote".equals(type) || "m.image".equals(type) || "m.file".equals(type) || "m.audio".equals(type) || "m.video".equals(type) || "m.url".equals(type) || "m.location".equals(type) || "m.webview".equals(type);
  }

  @Override
  public void process() {
    // Wait until the security flag is known, then run again.
    if (getSubject().getValue() == null) {
      // Each value the subject emits calls process again, which then takes the path below; the
      // returned Disposable is not kept.
      getSubject().subscribe(new Consumer<Boolean>() {
        @Override
        public final void accept(Boolean value) {
          FavoriteOption.this.process();
        }
      });
      return;
    }
    Message message = getMessage();
    // Non-media messages such as m.text become null here, so a null URL is passed on.
    if (!(message instanceof MediaMessage)) {
      message = null;
    }
    MediaMessage mediaMessage = (MediaMessage) message;
    // The subject's Boolean becomes the favoriteAllowed flag that addFavorite checks after the
    // secret-room test.
    Companion.addFavorite(getContext(), getMessage().msgtype, GsonKt.toJson(getMessage()), mediaMessage != null ? mediaMessage.getUrl() : null, getEvent().sender, getRoom().getRoomId(), ((Boolean) getSubject().getValue()).booleanValue());
  }

  public FavoriteOption(@NotNull Event event, @NotNull Message message) {
    super(event, message);
    this.menuId = R.id.favorite;
  }

  /**
   * Keeps the request fields so that, once the download finishes, a FileReq can be built from the
   * uploaded copy.
   */
  static final class DownloadSuccessConsumer<T> implements Consumer<File> {

    final Context context;
    final Room room;
    final String type;
    final String content;
    final String sender;
    final String roomId;

    DownloadSuccessConsumer(Context context, Room room, String type, String content, String sender, String roomId) {
      this.context = context;
      this.room = room;
      this.type = type;
      this.content = content;
      this.sender = sender;
      this.roomId = roomId;
    }

    @Override
    public final void accept(File file) {
      Log.Companion companion = Log.Companion;
      companion.d("FavoriteOption", "download success:" + file.getAbsolutePath());
      // The uploader is fully configured, including its listener, before startUpload is called at
      // the end.
      FileUploader uploader = new FileUploader(context, room);
      uploader.setStoreEvent(false);
      uploader.setListener(new FileUploadListener() {
        @Override
        public void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
        }

        @Override
        public void onProgressChanged(@NotNull String fileId, int progress) {
        }

        @Override
        public void onStatusChanged(@NotNull String fileId, int status) {
          StringBuilder sb = new StringBuilder();
          sb.append("upload status:");
          sb.append(status);
          Log.Companion.d("FavoriteOption", sb.toString());
          // Only status 5 leads to a favorite; every other status is just logged.
          if (status == 5) {
            Object entry = uploader.getUploadFiles().get(fileId);
            // The uploader's map must hold an entry for this fileId, or a NullPointerException is
            // thrown inside the listener.
            if (entry == null) {
              throw new NullPointerException();
            }
            UploadFile uploadFile = (UploadFile) entry;
            NetdiskService service = NetdiskService.INSTANCE;
            // The net-disk ID of the uploaded copy takes the URL slot, while content is still the
            // original message JSON.
            FileReq req = new FileReq(type, content, uploadFile.getNetdiskID(), sender, roomId);
            service.favorite(context, req);
          }
        }
      });
      // The downloaded file is uploaded as a single-item list holding its file Uri.
      uploader.startUpload(CollectionsKt.arrayListOf(new SharedDataItem[]{new SharedDataItem(Uri.fromFile(file))}));
    }
  }

  static final class DownloadErrorConsumer<T> implements Consumer<Throwable> {

    /**
     * Stateless, so a single instance serves every download.
     */
    public static final DownloadErrorConsumer INSTANCE = new DownloadErrorConsumer<>();

    @Override
    public final void accept(Throwable error) {
      Log.Companion companion = Log.Companion;
      // A failed download is only logged, so no toast is shown and no favorite is made.
      companion.e("ForwardOption", "download fail", error);
    }
  }

  public static final class FavoriteHelper {

    private FavoriteHelper() {
    }

    // Default-argument bridge: bit 0x40 of the mask makes the last flag default to true.
    public static void addFavorite$default(FavoriteHelper companion, Context context, String type, String content, String url, String sender, String roomId, boolean favoriteAllowed, int mask, Object marker) {
      // For example, mask 64 forces the flag to true whatever value was passed, while mask 0 keeps
      // the caller's value; marker is ignored.
      companion.addFavorite(context, type, content, url, sender, roomId, (mask & 64) != 0 ? true : favoriteAllowed);
    }

    public final void addFavorite(@NotNull Context context, @NotNull String type, @NotNull String content, @Nullable String url, @Nullable String sender, @Nullable String roomId, boolean favoriteAllowed) {
      ServiceFactory instance = ServiceFactory.getInstance();
      ISessionManager sessionManager = instance.getSessionManager();
      MXSession currentSession = sessionManager.getCurrentSession();
      // Without a current session this throws before any room or flag check.
      if (currentSession == null) {
        throw new NullPointerException();
      }
      // A null or unknown roomId gives a null room, which skips the secret and encrypted checks
      // and goes straight to the direct favorite.
      Room room = currentSession.getDataHandler().getRoom(roomId);
      // This test runs first, so in a secret room with favorites off this toast is shown even when
      // the flag is also false.
      if (room != null && room.getState().is_secret && !room.getState().enable_favorite) {
        SecurityWallReplace securityWallReplace = SecurityWallReplace.INSTANCE;
        Toast toast = Toast.makeText(context, securityWallReplace.replace("此群是保密群，已设置禁止收藏"), Toast.LENGTH_SHORT);
        toast.show();
        return;
      }
      // The flag comes from the subject in process, or defaults to true through the bridge above.
      if (!favoriteAllowed) {
        SecurityWallReplace securityWallReplace = SecurityWallReplace.INSTANCE;
        Toast toast = Toast.makeText(context, securityWallReplace.replace("此文件是保密墙文件，已设置禁止收藏"), Toast.LENGTH_SHORT);
        toast.show();
        return;
      }
      // Encrypted media is downloaded and uploaded again before it is favorited.
      if (room != null && room.isEncrypted()) {
        // The JSON content is parsed back into a Message, and only MediaMessage results take the
        // download path; encrypted text messages fall through to the direct favorite.
        Message message = JsonUtils.toMessage(GsonKt.getGson().fromJson(content, JsonElement.class));
        if (message instanceof MediaMessage) {
          Toast toast = Toast.makeText(context, "正在导出加密文件，请稍候...", Toast.LENGTH_SHORT);
          toast.show();
          ServiceFactory factory = ServiceFactory.getInstance();
          ISessionManager manager = factory.getSessionManager();
          MXSession session = manager.getCurrentSession();
          if (session != null) {
            MXMediasCache mediasCache = session.getMediasCache();
            if (mediasCache != null) {
              MediaMessage mediaMessage = (MediaMessage) message;
              String oUrl = mediaMessage.getOUrl();
              String mimeType = mediaMessage.getMimeType();
              // File, image and video messages carry their EncryptedFileInfo; any other
              // MediaMessage type passes null.
              EncryptedFileInfo encryptedFileInfo = null;
              if (message instanceof FileMessage) {
                encryptedFileInfo = ((FileMessage) message).file;
              } else if (message instanceof ImageMessage) {
                encryptedFileInfo = ((ImageMessage) message).file;
              } else if (message instanceof VideoMessage) {
                encryptedFileInfo = ((VideoMessage) message).file;
              }
              Single downloadMedia = MediaCacheExtKt.downloadMedia(mediasCache, oUrl, mimeType, encryptedFileInfo);
              // If the session, the media cache or the returned Single is null, nothing is
              // favorited, yet the method still returns below after the toast.
              if (downloadMedia != null) {
                downloadMedia.subscribe(new DownloadSuccessConsumer<>(context, room, type, content, sender, roomId), DownloadErrorConsumer.INSTANCE);
              }
            }
          }
          return;
        }
      }
      // Direct path: url is the media URL from process, or null for non-media messages.
      NetdiskService.INSTANCE.favorite(context, new FileReq(type, content, url, sender, roomId));
    }
  }
}
