/*
 * Runnable posted after a response is handled: it hides loading, then starts playback or shows a
 * failure toast.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.widget.Toast;

import com.syvonix.lib.applet.R;

final class PlayDownloadedVideo implements Runnable {
    final /* synthetic */ VideoDownloadCallback callback;

    PlayDownloadedVideo(VideoDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.videoPlayer.hideLoading();
        // A null file means the response handler hit an IOException. The duration 0 is
        // Toast.LENGTH_SHORT.
        if (this.callback.videoPlayer.getVideoFile() == null) {
            Toast.makeText(this.callback.videoPlayer.getContext(), R.string.fin_applet_get_video_failed, 0).show();
        } else {
            this.callback.videoPlayer.start();
        }
    }
}
