/*
 * A video player for the media viewer that plays a local file, first downloading http or https
 * URLs into a cache directory. loadVideo maps the source URL to a path and starts playback if that
 * file exists; otherwise it calls downloadVideo. downloadVideo checks the cache dir and URL,
 * cancels any earlier request, and enqueues a GET. The GET's VideoDownloadCallback writes the file
 * and posts PlayDownloadedVideo or HideLoadingOnFailure back to this view. setVideoFileCacheDir
 * must be called before a remote URL is loaded, or the download is skipped with loading hidden.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.media.AbsVideoPlayer2;
import com.syvonix.lib.applet.modules.media.MediaSource;
import com.syvonix.lib.applet.utils.Md5Utils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class VideoPlayer extends AbsVideoPlayer2<MediaViewerData> {
    private static final String LOG_TAG = "VideoPlayer";

    /**
     * The MD5 name is appended by plain concatenation. A dir of "/videos/" gives "/videos/<md5>",
     * while "/videos" gives "/videos<md5>", a file beside the directory.
     */
    @Nullable
    private String videoFileCacheDir;

    /**
     * The latest enqueued download, kept so that a new download or release can cancel it.
     */
    private Call call;
    /**
     * Built by CreateDownloadClient on the first getClient call, then reused for every later
     * download by this player.
     */
    private final Lazy clientDelegate = LazyKt.lazy(CreateDownloadClient.INSTANCE);

    public VideoPlayer(@NotNull Context context) {
        this(context, null);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OkHttpClient getClient() {
        Lazy lazy = this.clientDelegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (OkHttpClient) lazy.getValue();
    }

    private String getVideoFileName(String remoteUrl) {
        // The MD5 of the whole URL is the file name, so the same URL always maps to the same
        // cached file. URLs that differ only in their query get different files.
        String md5String = Md5Utils.getMD5String(remoteUrl);
        Intrinsics.checkExpressionValueIsNotNull(md5String, "MD5Utils.getMD5String(remoteUrl)");
        return md5String;
    }


    /**
     * Returns null for null data or an empty URL. Any other non-http(s) URL, such as a local path,
     * is returned unchanged and used as the file itself.
     */
    final String getVideoFilePath(MediaViewerData mediaViewerData) {
        if (mediaViewerData == null) {
            return null;
        }
        String url = mediaViewerData.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            String videoFileName = getVideoFileName(url);
            // stringPlus turns a null dir into the text "null" before the name. downloadVideo then
            // refuses to download because the dir is blank.
            return Intrinsics.stringPlus(videoFileCacheDir, videoFileName);
        } else {
            return url;
        }
    }

    @Override
    public void downloadVideo() {
        // Loading is shown first, and each early return below hides it again.
        showLoading();
        MediaSource<MediaViewerData> source = getSource();
        if (source == null) {
            Intrinsics.throwNpe();
        }

        MediaViewerData data = source.getData();
        String url = data.getUrl();
        // The cache dir is checked first, because the callback needs it to build the target path.
        boolean isCacheDirBlank = this.videoFileCacheDir == null || StringsKt.isBlank(this.videoFileCacheDir);
        if (isCacheDirBlank) {
            hideLoading();
            FinAppTrace.d(LOG_TAG, "videoFileCacheDir : " + this.videoFileCacheDir);
            return;
        }
        boolean isBlank = StringsKt.isBlank(url);
        if (isBlank) {
            hideLoading();
            FinAppTrace.d(LOG_TAG, "remoteUrl is blank");
            return;
        }
        // Only http and https are downloaded. Any other non-blank URL that loadVideo did not find
        // on disk ends here with the toast.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            hideLoading();
            FinAppTrace.d(LOG_TAG, "video file not found: " + url);
            Toast.makeText(getContext(), R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // An earlier request still in flight is cancelled, so call only ever holds the latest
        // request.
        Call previousCall = this.call;
        if (previousCall != null) {
            previousCall.cancel();
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        this.call = getClient().newCall(request);
        Call currentCall = this.call;
        if (currentCall != null) {
            // The callback gets this data so it computes the same path that loadVideo just
            // checked.
            currentCall.enqueue(new VideoDownloadCallback(this, data));
        } else {
            Intrinsics.throwNpe();
        }
    }

    /**
     * 获取视频文件暂存文件夹路径，路径后边会直接拼接视频地址的 MD5 值作为文件名
     *
     * @return 视频文件暂存文件夹路径
     */
    @Nullable
    public final String getVideoFileCacheDir() {
        return this.videoFileCacheDir;
    }

    @Override
    public void loadVideo() {
        MediaSource<MediaViewerData> source ;
        source = getSource();
        MediaViewerData data = null;
        if (source != null) {
            data = source.getData();
        }
        // A missing source or missing data shows the failure toast and leaves loading untouched.
        if (data == null) {
            Toast.makeText(getContext(), R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String videoFilePath = getVideoFilePath(data);
        String absolutePath = videoFilePath == null ? "" : videoFilePath;
        // The video file is set before the existence check, so start plays this path. If the file
        // is absent, the download writes to this same path.
        setVideoFile(new File(absolutePath));
        File videoFile = getVideoFile();
        if (videoFile != null && videoFile.exists()) {
            start();
        } else {
            downloadVideo();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        Context context = getContext();
        // onBackPressed is forwarded only when the view's context is itself an Activity. Other
        // contexts, such as wrappers, are skipped.
        if (!(context instanceof Activity)) {
            context = null;
        }
        Activity activity = (Activity) context;
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void release() {
        super.release();
        Call call = this.call;
        // Runs after the base release, so an in-flight download stops rather than continuing for a
        // released player.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 设置视频文件暂存文件夹路径，路径后边会直接拼接视频地址的 MD5 值作为文件名
     *
     * @param videoFileCacheDir 视频文件暂存文件夹路径
     */
    public final void setVideoFileCacheDir(@Nullable String videoFileCacheDir) {
        this.videoFileCacheDir = videoFileCacheDir;
    }

    /**
     * Property metadata for the lazily created client, looked up in getClient.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoPlayer.class), "client", "getClient()Lokhttp3/OkHttpClient;"))};
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
