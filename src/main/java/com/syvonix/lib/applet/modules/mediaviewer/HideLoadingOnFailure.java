package com.syvonix.lib.applet.modules.mediaviewer;

/**
 * Runs on the UI thread. A failed download only hides the loading indicator.
 */
final class VideoPlayer$downloadVideo$1$onFailure$1 implements Runnable {
    final /* synthetic */ VideoPlayer$downloadVideo$1 callback;

    VideoPlayer$downloadVideo$1$onFailure$1(VideoPlayer$downloadVideo$1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.videoPlayer.hideLoading();
    }
}
