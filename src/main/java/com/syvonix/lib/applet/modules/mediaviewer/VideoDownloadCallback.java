/*
 * Handles the result of the request that VideoPlayer.downloadVideo enqueues, and streams the
 * response body into the player's cache file. OkHttp calls these methods on its own worker
 * threads, so all UI work goes through the player's post. A failed request only posts
 * HideLoadingOnFailure. A handled response writes or rejects the body, then posts
 * PlayDownloadedVideo. The player's video file field is the state shared with that runnable: it is
 * null once an IOException has been caught here.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VideoDownloadCallback implements Callback {
    /**
     * The item that was requested, kept so the target path is built by the same getVideoFilePath
     * rule that loadVideo uses.
     */
    final /* synthetic */ MediaViewerData $mediaViewerData;
    /**
     * Owns the cache dir and video file read and written here, and runs the follow-up runnables
     * via post.
     */
    final /* synthetic */ VideoPlayer videoPlayer;

    VideoDownloadCallback(VideoPlayer videoPlayer, MediaViewerData mediaViewerData) {
        this.videoPlayer = videoPlayer;
        this.$mediaViewerData = mediaViewerData;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(e, "e");
        // Posted rather than called directly, since this runs off the main thread.
        this.videoPlayer.post(new HideLoadingOnFailure(this));
        FinAppTrace.d("VideoPlayer", "onFailure : " + e.getLocalizedMessage());
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        String videoFileCacheDir = this.videoPlayer.getVideoFileCacheDir();
        // downloadVideo only enqueues this callback after checking that the cache dir is
        // non-blank. A null value here throws through throwNpe.
        if (videoFileCacheDir == null) {
            Intrinsics.throwNpe();
        }
        File file = new File(videoFileCacheDir);
        // mkdirs also creates missing parents. Its false result is ignored, so a failed create
        // shows up later as an IOException from FileOutputStream.
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These are declared outside try so that finally can close the streams and the catch can
        // delete a partly written file.
        InputStream byteStream = null;
        FileOutputStream fileOutputStream = null;
        File partialFile = null;
        try {
            ResponseBody body = response.body();
            if (body == null) {
                Intrinsics.throwNpe();
            }
            byteStream = body.byteStream();
            // For an http(s) URL this is the cache dir followed directly by the URL's MD5, so a
            // later loadVideo finds the saved file.
            String str = this.videoPlayer.getVideoFilePath(this.$mediaViewerData);
            if (str == null) {
                str = "";
            }
            // The player's video file is set before writing so PlayDownloadedVideo can test it. The catch
            // below resets it to null on any IOException.
            this.videoPlayer.setVideoFile(new File(str));
            File videoFile = this.videoPlayer.getVideoFile();
            if (videoFile == null) {
                Intrinsics.throwNpe();
            }
            // This is checked before the output is opened, so an error status never creates or
            // truncates the file. partialFile is still null then, so the catch deletes nothing.
            if (!response.isSuccessful()) {
                throw new IOException("statusCode : " + response.code());
            }
            // This is set only once writing is about to begin, so the catch deletes only a file
            // this download may have left incomplete.
            partialFile = videoFile;
            fileOutputStream = new FileOutputStream(videoFile);
            byte[] buffer = new byte[4096];
            IntRef readCount = new IntRef();
            // Copies in 4096-byte chunks until read returns -1 at end of stream. A read of 0 bytes
            // writes nothing and the loop goes on.
            while ((readCount.element = byteStream.read(buffer)) >= 0) {
                fileOutputStream.write(buffer, 0, readCount.element);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (partialFile != null) {
                partialFile.delete();
            }
            this.videoPlayer.setVideoFile(null);
        } finally {
            // Either stream may still be null if an earlier step threw. Both are closed whether or
            // not the copy failed.
            IoUtils.closeQuietly(byteStream, fileOutputStream);
        }
        // The body is saved only for a successful status code; the code is also logged.
        FinAppTrace.d("VideoPlayer", "statusCode : " + response.code());
        // Reached after both success and a caught IOException. The runnable picks start or the
        // toast from the video file field set above.
        this.videoPlayer.post(new PlayDownloadedVideo(this));
    }
}
