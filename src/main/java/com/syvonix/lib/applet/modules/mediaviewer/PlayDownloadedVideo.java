package com.syvonix.lib.applet.modules.mediaviewer;

import android.widget.Toast;

import com.syvonix.lib.applet.R;

/**
 * Runs on the UI thread after the body is written. A null video file means writing failed, so a
 * toast replaces playback.
 */
final class VideoPlayer$downloadVideo$1$onResponse$2 implements Runnable {
    final /* synthetic */ VideoPlayer$downloadVideo$1 callback;

    VideoPlayer$downloadVideo$1$onResponse$2(VideoPlayer$downloadVideo$1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.videoPlayer.hideLoading();
        if (this.callback.videoPlayer.getVideoFile() == null) {
            Toast.makeText(this.callback.videoPlayer.getContext(), R.string.fin_applet_get_video_failed, 0).show();
        } else {
            this.callback.videoPlayer.start();
        }
    }
}
