package org.gallarel.androidsdk.listeners;

/** What an upload tells its listener. */
public interface IMXMediaUploadListener {
    class UploadStats {
        public String mUploadId;
        /** 0..100 */
        public int mProgress;
        public int mUploadedSize;
        public int mFileSize;
        public int mElapsedTime;
        public int mEstimatedRemainingTime;
        public int mBitRate;

        @Override
        public String toString() {
            return "UploadStats{" + mUploadId + " " + mProgress + "% " + mUploadedSize + "/" + mFileSize + "}";
        }
    }

    void onUploadStart(String uploadId);

    void onUploadProgress(String uploadId, UploadStats uploadStats);

    void onUploadCancel(String uploadId);

    void onUploadError(String uploadId, int serverResponseCode, String serverErrorMessage);

    /** contentUri: the mxc:// URI the server gave. */
    void onUploadComplete(String uploadId, String contentUri);
}
