/*
 * Shows and plays a chat video from a media viewer, making sure a local copy exists first.
 * loadVideo checks the session's media cache for the source's URL and MIME type. On a miss,
 * downloadVideo starts a download and registers a listener. Both paths end in copyVideoToCacheDir,
 * which copies the file into the app cache directory, sets it as the player's video and starts
 * playback. showLoading is called only in downloadVideo, and hideLoading closes it on its failure
 * paths and at the end of each copy attempt. A current session must exist when the view is
 * constructed, because it is used without a null check.
 */
package com.syvonix.finochat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IChatImagesLoader;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.media.AbsVideoPlayer;
import com.syvonix.utility.media.VideoSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

/**
 * 视频播放器
 */
public final class VideoPlayer extends AbsVideoPlayer<MediaViewerData> {
  private static final String LOG_TAG = "VideoPlayer";
  public static final Companion Companion = new Companion();
  /**
   * Taken from the current session at construction. Used for the cache lookup, the download, the
   * download listener and encrypted thumbnails.
   */
  final MXMediasCache mMediasCache;

  public VideoPlayer(@NotNull Context context) {
    this(context, null);
  }

  public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
    mMediasCache = session.getMediasCache();
  }

  @Override
  public void loadVideo() {
    VideoSource<MediaViewerData> source = this.getSource();
    MediaViewerData data;
    if (source != null) {
      data = source.getSource();
    } else {
      data = null;
    }

    if (data != null) {
      // A null result means the media is not in the cache yet, so it must be downloaded. Otherwise
      // the cached file is copied and played right away.
      File cachedFile = this.mMediasCache.mediaCacheFile(data.getUrl(), data.getMimeType());
      if (cachedFile == null) {
        this.downloadVideo();
      } else {
        this.copyVideoToCacheDir(cachedFile);
      }
    }

  }

  @Override
  public void loadThumbnail() {
    super.loadThumbnail();
    VideoSource<MediaViewerData> source = this.getSource();
    if (source != null) {
      MediaViewerData data = source.getSource();
      if (data != null) {
        // Unencrypted thumbnails go through the chat image loader, and encrypted ones are decoded
        // by the media cache using the thumbnail's encryption info.
        if (data.getThumbEncryptedFileInfo() == null) {
          CharSequence thumbnailUrl = data.getThumbnailUrl();
          boolean isThumbnailEmpty;
          if (thumbnailUrl != null && thumbnailUrl.length() != 0) {
            isThumbnailEmpty = false;
          } else {
            isThumbnailEmpty = true;
          }

          IChatImagesLoader loader = ImageLoaders.chatMsgLoader();
          Context context;
          String url;
          // With no thumbnail URL, the video URL itself is passed to the preview loader.
          if (isThumbnailEmpty) {
            context = this.getContext();
            url = data.getUrl();
          } else {
            context = this.getContext();
            url = data.getThumbnailUrl();
          }

          loader.loadChatPreviewImage(context, url, null, this.getIvThumbnail());
        } else {
          MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
          HomeServerConnectionConfig homeServerConfig = session.getHomeServerConfig();
          this.mMediasCache.loadBitmap(homeServerConfig, this.getIvThumbnail(), data.getThumbnailUrl(), 0, 1, data.getThumbMimeType(), data.getThumbEncryptedFileInfo());
        }
      }
    }

  }

  @Override
  public void downloadVideo() {
    VideoSource<MediaViewerData> source = this.getSource();
    final MediaViewerData data;
    if (source != null) {
      data = source.getSource();
    } else {
      data = null;
    }

    if (data == null) {
      Toast toast = Toast.makeText(this.getContext(), R.string.fc_get_video_failed, Toast.LENGTH_SHORT);
      toast.show();
    } else {
      // The indicator shown here is hidden by the empty-id branch, by the error callback, or by
      // copyVideoToCacheDir after completion.
      this.showLoading();
      final String url = data.getUrl();
      MXMediasCache mediasCache = this.mMediasCache;
      Context context = this.getContext();
      MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();

      String downloadId = mediasCache.downloadMedia(context, session.getHomeServerConfig(), url, data.getMimeType(), data.getEncryptedFileInfo());
      boolean isDownloadIdEmpty;
      if (downloadId != null && downloadId.length() != 0) {
        isDownloadIdEmpty = false;
      } else {
        isDownloadIdEmpty = true;
      }

      // A null or empty download id means no download was started, so no listener is registered
      // and the user is told at once.
      if (isDownloadIdEmpty) {
        Toast toast = Toast.makeText(this.getContext(), R.string.fc_get_video_failed, Toast.LENGTH_SHORT);
        toast.show();
        this.hideLoading();
      } else {
        this.mMediasCache.addDownloadListener(downloadId, new MXMediaDownloadListener() {
          @Override
          public void onDownloadError(@Nullable String downloadId, @Nullable final JsonElement jsonElement) {
            // View.post runs the toast and the loading change on the UI thread.
            VideoPlayer.this.post(new Runnable() {
              @Override
              public final void run() {
                MatrixError error = JsonUtils.toMatrixError(jsonElement);
                // Only errors with a supported code produce a message, but the loading indicator
                // is hidden for every error.
                if (error != null && error.isSupportedErrorCode()) {
                  Toast.makeText(VideoPlayer.this.getContext(), " " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                VideoPlayer.this.hideLoading();
              }
            });
          }

          @Override
          public void onDownloadComplete(@Nullable String downloadId) {
            VideoPlayer.this.post(new Runnable() {
              @Override
              public final void run() {
                // The cache path is looked up again with the same URL and MIME type. If it is
                // still null, copyVideoToCacheDir shows the failure toast.
                File cachedFile = VideoPlayer.this.mMediasCache.mediaCacheFile(url, data.getMimeType());
                VideoPlayer.this.copyVideoToCacheDir(cachedFile);
              }
            });
          }
        });
      }
    }

  }

  /**
   * Copies the given media file into the app cache directory and plays it. A null file means the
   * media is unavailable, so the method shows the failure toast and stops loading.
   */
  final void copyVideoToCacheDir(File file) {
    if (file == null) {
      Toast toast = Toast.makeText(this.getContext(), R.string.fc_get_video_failed, Toast.LENGTH_SHORT);
      toast.show();
      this.hideLoading();
      return;
    }

    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    VideoSource<MediaViewerData> source = this.getSource();
    MediaViewerData data;
    if (source != null) {
      data = source.getSource();
    } else {
      data = null;
    }

    String mimeType;
    if (data != null) {
      mimeType = data.getMimeType();
    } else {
      mimeType = null;
    }

    // For example, "video/mp4" gives "mp4", which becomes ".mp4" and the target name
    // "sliderMedia.mp4". When no extension is found, the suffix is empty and the name is just
    // "sliderMedia".
    String extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
    if (extension != null && extension.length() != 0) {
      extension = "." + extension;
    }

    String suffix = extension;
    if (suffix == null) {
      suffix = "";
    }

    // The name is fixed per extension, so each playback reuses one file. Deleting it first keeps
    // an earlier copy from being played.
    File cacheFile = new File(this.getContext().getCacheDir(), "sliderMedia" + suffix);
    if (cacheFile.exists()) {
      cacheFile.delete();
    }

    FileInputStream input = null;
    FileOutputStream output = null;
    try {
      if (!cacheFile.exists()) {
        cacheFile.createNewFile();
        input = new FileInputStream(file);
        output = new FileOutputStream(cacheFile);
        // Copies in 10240-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[10240];
        int read;
        while ((read = input.read(buffer)) != -1) {
          output.write(buffer, 0, read);
        }
      }

      // Playback starts only after the copy finishes without an exception. Any failure in
      // creating, opening or copying the file goes to the catch block instead.
      this.setVideoFile(cacheFile);
      this.start();
    } catch (Exception e) {
      Log.e("VideoPlayer", "copyVideoToCacheDir : " + e.getMessage());
      Toast toast = Toast.makeText(this.getContext(), R.string.fc_get_video_failed, Toast.LENGTH_SHORT);
      toast.show();
    } finally {
      try {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (Exception e) {
        Log.e("VideoPlayer", "copyVideoToCacheDir : " + e.getMessage());
      }

      // Runs on success and on failure alike, so the indicator never stays up after a copy
      // attempt.
      this.hideLoading();
    }
  }

  @Override
  public void onClose() {
    super.onClose();
    Context context = this.getContext();
    Activity activity;
    if (context instanceof Activity) {
      activity = (Activity)context;
    } else {
      activity = null;
    }

    if (activity != null) {
      activity.onBackPressed();
    }

  }

  public static final class Companion {
    private Companion() {
    }
  }
}
