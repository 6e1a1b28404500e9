/*
 * Runnable that VideoDownloadCallback posts to the player when a request fails, so loading is
 * hidden on the view's thread.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

final class HideLoadingOnFailure implements Runnable {
    final /* synthetic */ VideoDownloadCallback callback;

    HideLoadingOnFailure(VideoDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.videoPlayer.hideLoading();
    }
}
