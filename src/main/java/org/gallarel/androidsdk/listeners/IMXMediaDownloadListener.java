package org.gallarel.androidsdk.listeners;

import com.google.gson.JsonElement;

/** What a download tells its listener. */
public interface IMXMediaDownloadListener {
    class DownloadStats {
        public String mDownloadId;
        /** 0..100 */
        public int mProgress;
        public int mDownloadedSize;
        public int mFileSize;
        public int mElapsedTime;
        public int mEstimatedRemainingTime;
        public int mBitRate;

        @Override
        public String toString() {
            return "DownloadStats{" + mDownloadId + " " + mProgress + "% " + mDownloadedSize + "/" + mFileSize + "}";
        }
    }

    void onDownloadStart(String downloadId);

    void onDownloadProgress(String downloadId, DownloadStats stats);

    void onDownloadComplete(String downloadId);

    /** jsonElement: the server's error body, when it sent one. */
    void onDownloadError(String downloadId, JsonElement jsonElement);

    void onDownloadCancel(String downloadId);
}
