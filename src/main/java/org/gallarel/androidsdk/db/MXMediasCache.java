package org.gallarel.androidsdk.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener;
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * The media of a session: downloads (mxc:// through the homeserver's media repository) into a
 * cache folder, and uploads, both with progress reported to listeners on the main thread.
 */
public class MXMediasCache {
    private static final String LOG_TAG = "MXMediasCache";

    /** What the app's sending screens hear of an upload. */
    public interface UploadCallback {
        void onUploadStart(String uploadId);

        void onUploadProgress(String uploadId, int percentageProgress);

        void onUploadComplete(String uploadId, String contentUri);

        void onUploadFailed(String uploadId, int responseCode, String errorResponse);
    }

    private final ContentManager mContentManager;
    private final HomeServerConnectionConfig mHsConfig;
    private final File mCacheDir;
    private final OkHttpClient mClient;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IMXMediaDownloadListener>> mDownloadListeners = new ConcurrentHashMap<>();
    private final Map<String, Integer> mDownloadProgress = new ConcurrentHashMap<>();
    private final Map<String, Call> mUploads = new ConcurrentHashMap<>();
    private final Map<String, IMXMediaDownloadListener.DownloadStats> mDownloadStats = new ConcurrentHashMap<>();
    private final Map<String, IMXMediaUploadListener.UploadStats> mUploadStats = new ConcurrentHashMap<>();
    private final Map<String, List<IMXMediaUploadListener>> mUploadListeners = new ConcurrentHashMap<>();

    public MXMediasCache(ContentManager contentManager, HomeServerConnectionConfig hsConfig, String userId, Context context) {
        mContentManager = contentManager;
        mHsConfig = hsConfig;
        mCacheDir = new File(context.getCacheDir(), "MXMediaStore/" + md5(String.valueOf(userId)));
        mCacheDir.mkdirs();
        mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    if (mHsConfig.getCredentials() != null && mHsConfig.getCredentials().accessToken != null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + mHsConfig.getCredentials().accessToken).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    private static String md5(String value) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))));
        } catch (Exception e) {
            return Integer.toHexString(value.hashCode());
        }
    }

    private static String extensionOf(String mimeType) {
        String ext = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        if (ext == null && mimeType != null && mimeType.contains("/")) {
            ext = mimeType.substring(mimeType.indexOf('/') + 1).replaceAll("[^a-zA-Z0-9]", "");
        }
        return ext != null && !ext.isEmpty() ? "." + ext : "";
    }

    private File cacheFileFor(String url, String mimeType) {
        return new File(mCacheDir, md5(url) + extensionOf(mimeType));
    }

    // ---- lookups

    /** The cached file of the URL, or null when it isn't downloaded. */
    public File mediaCacheFile(String url, String mimeType) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file:")) {
            File local = new File(Uri.parse(url).getPath());
            return local.exists() ? local : null;
        }
        File file = cacheFileFor(url, mimeType);
        return file.exists() && file.length() > 0 ? file : null;
    }

    /** The cached file of the URL at a compression ("origin", "thumbnail"...), or null. */
    public File mediaCacheFileByCompressionType(String url, String compressionType, String mimeType) {
        return url != null ? mediaCacheFile(url + "#" + compressionType, mimeType) : null;
    }

    public String downloadableUrl(String url, int width, int height) {
        if (width > 0 && height > 0) {
            return mContentManager.getDownloadableThumbnailUrl(url, width, height, "scale");
        }
        return mContentManager.getDownloadableUrl(url, false);
    }

    /** The id of the running download of the URL, or null. */
    public String downloadIdFromUrl(String url) {
        return url != null && mDownloadProgress.containsKey(url) ? url : null;
    }

    /** The progress (0..100) of the download, -1 when none runs. */
    public int getProgressValueForDownloadId(String downloadId) {
        Integer progress = downloadId != null ? mDownloadProgress.get(downloadId) : null;
        return progress != null ? progress : -1;
    }

    public void addDownloadListener(String downloadId, IMXMediaDownloadListener listener) {
        if (downloadId == null || listener == null) {
            return;
        }
        List<IMXMediaDownloadListener> listeners = mDownloadListeners.get(downloadId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mDownloadListeners.put(downloadId, listeners);
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** The last progress of the running download, or null. */
    public IMXMediaDownloadListener.DownloadStats getStatsForDownloadId(String downloadId) {
        return downloadId != null ? mDownloadStats.get(downloadId) : null;
    }

    /** The last progress of the running upload, or null. */
    public IMXMediaUploadListener.UploadStats getStatsForUploadId(String uploadId) {
        return uploadId != null ? mUploadStats.get(uploadId) : null;
    }

    /** Adds a listener to a running upload. */
    public void addUploadListener(String uploadId, IMXMediaUploadListener listener) {
        List<IMXMediaUploadListener> listeners = uploadId != null ? mUploadListeners.get(uploadId) : null;
        if (listeners != null && listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Shows the image (cached, or once downloaded) in the view, rotated by the angle; returns the
     * download id while it downloads, null when it came from the cache.
     */
    public String loadBitmap(HomeServerConnectionConfig hsConfig, final android.widget.ImageView imageView, final String url,
                             final int rotationAngle, int orientation, final String mimeType, EncryptedFileInfo encryptedFileInfo) {
        if (showBitmap(imageView, url, rotationAngle, mimeType)) {
            return null;
        }
        return downloadMedia(imageView.getContext(), hsConfig, url, null, mimeType, encryptedFileInfo, new IMXMediaDownloadListener() {
            @Override public void onDownloadStart(String downloadId) { }
            @Override public void onDownloadProgress(String downloadId, DownloadStats stats) { }
            @Override public void onDownloadComplete(String downloadId) { showBitmap(imageView, url, rotationAngle, mimeType); }
            @Override public void onDownloadError(String downloadId, JsonElement jsonElement) { }
            @Override public void onDownloadCancel(String downloadId) { }
        });
    }

    private boolean showBitmap(android.widget.ImageView imageView, String url, int rotationAngle, String mimeType) {
        File file = mediaCacheFile(url, mimeType);
        Bitmap bitmap = file != null ? android.graphics.BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return false;
        }
        if (rotationAngle != 0 && rotationAngle != Integer.MAX_VALUE) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(rotationAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        final Bitmap shown = bitmap;
        mUiHandler.post(() -> imageView.setImageBitmap(shown));
        return true;
    }

    private interface Notifier {
        void call(IMXMediaDownloadListener listener);
    }

    private void notifyDownload(final String downloadId, final Notifier notifier) {
        final List<IMXMediaDownloadListener> listeners = mDownloadListeners.get(downloadId);
        mUiHandler.post(() -> {
            if (listeners != null) {
                List<IMXMediaDownloadListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (IMXMediaDownloadListener listener : copy) notifier.call(listener);
            }
        });
    }

    // ---- downloads

    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, String mimeType,
                                EncryptedFileInfo encryptedFileInfo) {
        return downloadMedia(context, hsConfig, url, null, mimeType, encryptedFileInfo, null);
    }

    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, String mimeType,
                                EncryptedFileInfo encryptedFileInfo, IMXMediaDownloadListener listener) {
        return downloadMedia(context, hsConfig, url, null, mimeType, encryptedFileInfo, listener);
    }

    /**
     * Downloads the medium into the cache (decrypting it when the file info is given); the
     * params go in the query. Returns the download id, or null when the URL can't be fetched.
     * A cached medium is not fetched again: its listener hears completion at once.
     */
    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, final String url, Map<String, Object> params,
                                final String mimeType, final EncryptedFileInfo encryptedFileInfo, IMXMediaDownloadListener listener) {
        final String downloadId = url;
        if (url != null && mediaCacheFile(url, mimeType) != null) {
            if (listener != null) {
                mUiHandler.post(() -> listener.onDownloadComplete(downloadId));
            }
            return downloadId;
        }
        String httpUrl = mContentManager.getDownloadableUrl(url, encryptedFileInfo != null);
        HttpUrl parsed = httpUrl != null ? HttpUrl.parse(httpUrl) : null;
        if (parsed == null) {
            return null;
        }
        addDownloadListener(downloadId, listener);
        if (mDownloadProgress.containsKey(downloadId)) {
            return downloadId;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mDownloadProgress.put(downloadId, 0);
        notifyDownload(downloadId, l -> l.onDownloadStart(downloadId));
        final long start = System.currentTimeMillis();
        mClient.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "download failed: " + url, e);
                finishDownload(downloadId, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        String body = response.body() != null ? response.body().string() : "";
                        JsonElement error;
                        try {
                            error = JsonParser.parseString(body);
                        } catch (Exception e) {
                            error = new JsonObject();
                        }
                        error = error != null && error.isJsonObject() ? error : new JsonObject();
                        error.getAsJsonObject().addProperty("status", response.code());
                        finishDownload(downloadId, error);
                        return;
                    }
                    long total = response.body().contentLength();
                    File part = new File(cacheFileFor(url, mimeType).getPath() + ".part");
                    try (InputStream in = response.body().byteStream(); OutputStream data = new FileOutputStream(part)) {
                        byte[] buffer = new byte[32 * 1024];
                        int read;
                        int done = 0;
                        while ((read = in.read(buffer)) != -1) {
                            data.write(buffer, 0, read);
                            done += read;
                            final IMXMediaDownloadListener.DownloadStats stats = new IMXMediaDownloadListener.DownloadStats();
                            stats.mDownloadId = downloadId;
                            stats.mDownloadedSize = done;
                            stats.mFileSize = (int) total;
                            stats.mProgress = total > 0 ? (int) (done * 100L / total) : 0;
                            stats.mElapsedTime = (int) ((System.currentTimeMillis() - start) / 1000);
                            stats.mBitRate = stats.mElapsedTime > 0 ? done / 1024 / stats.mElapsedTime : 0;
                            stats.mEstimatedRemainingTime = stats.mBitRate > 0 && total > 0 ? (int) ((total - done) / 1024 / stats.mBitRate) : -1;
                            mDownloadProgress.put(downloadId, stats.mProgress);
                            mDownloadStats.put(downloadId, stats);
                            notifyDownload(downloadId, l -> l.onDownloadProgress(downloadId, stats));
                        }
                    }
                    InputStream content = new FileInputStream(part);
                    if (encryptedFileInfo != null) {
                        InputStream encrypted = content;
                        content = MXEncryptedAttachments.decryptAttachment(encrypted, encryptedFileInfo);
                        encrypted.close();
                        if (content == null) {
                            JsonObject error = new JsonObject();
                            error.addProperty("error", "decryption failed");
                            finishDownload(downloadId, error);
                            return;
                        }
                    }
                    File file = cacheFileFor(url, mimeType);
                    copy(content, file);
                    part.delete();
                    finishDownload(downloadId, null);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "download failed: " + url, e);
                    JsonObject error = new JsonObject();
                    error.addProperty("error", String.valueOf(e.getMessage()));
                    finishDownload(downloadId, error);
                } finally {
                    response.close();
                }
            }
        });
        return downloadId;
    }

    private void finishDownload(final String downloadId, final JsonElement error) {
        mDownloadProgress.remove(downloadId);
        mDownloadStats.remove(downloadId);
        notifyDownload(downloadId, l -> {
            if (error == null) {
                l.onDownloadComplete(downloadId);
            } else {
                l.onDownloadError(downloadId, error);
            }
        });
        mDownloadListeners.remove(downloadId);
    }

    // ---- local saving

    private static void copy(InputStream in, File file) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } finally {
            in.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
    }

    /** Saves the stream in the cache; returns its file:// URL, or null on failure. */
    public String saveMedia(InputStream stream, String filename, String mimeType) {
        if (stream == null) {
            return null;
        }
        try {
            File file = new File(mCacheDir, (filename != null ? filename : UUID.randomUUID().toString()) + (filename != null ? "" : extensionOf(mimeType)));
            copy(stream, file);
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveMedia failed", e);
            return null;
        }
    }

    /** Saves the bitmap as a JPEG in the cache; returns its file:// URL, or null on failure. */
    public String saveBitmap(Bitmap bitmap, String filename) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            return null;
        }
        return saveMedia(new ByteArrayInputStream(out.toByteArray()), filename, "image/jpeg");
    }

    /** Makes the local file the cached copy of the uploaded content, so it isn't downloaded back. */
    public void saveFileMediaForUrl(String contentUrl, String localFileUrl, String mimeType) {
        try {
            File local = new File(Uri.parse(localFileUrl).getPath());
            copy(new FileInputStream(local), cacheFileFor(contentUrl, mimeType));
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveFileMediaForUrl failed", e);
        }
    }

    /** The cached copy at the size (w x h; -1: the original) of the uploaded content. */
    public void saveFileMediaForUrl(String contentUrl, String localFileUrl, int width, int height, String mimeType, boolean keepLocal) {
        String key = width > 0 && height > 0 ? contentUrl + "#" + width + "x" + height : contentUrl;
        saveFileMediaForUrl(key, localFileUrl, mimeType);
    }

    /** The cached copy of the uploaded content at a compression type ("origin"...). */
    public void saveFileMediaForUrlByCompressionType(String contentUrl, String localFileUrl, String compressionType,
                                                      String mimeType, boolean keepLocal) {
        saveFileMediaForUrl(contentUrl + "#" + compressionType, localFileUrl, mimeType);
    }

    /** Whether the upload of that id (the local file URL, as the senders name them) runs. */
    public boolean isUploading(String localFileUrl) {
        return localFileUrl != null && mUploads.containsKey(localFileUrl);
    }

    public void getCachesSize(Context context, final ApiCallback<Long> callback) {
        new Thread(() -> {
            final long size = sizeOf(mCacheDir);
            mUiHandler.post(() -> callback.onSuccess(size));
        }).start();
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /** Deletes every cached medium. */
    public void clear() {
        File[] children = mCacheDir.listFiles();
        if (children != null) {
            for (File child : children) child.delete();
        }
    }

    // ---- uploads

    public void uploadContent(InputStream contentStream, String filename, String mimeType, String uploadId,
                              IMXMediaUploadListener listener) {
        upload(contentStream, filename, mimeType, uploadId, new HashMap<>(), listener);
    }

    public void uploadContent(InputStream contentStream, String filename, String mimeType, String uploadId, String apiPrefix,
                              String msgtype, String roomId, String messageJson, boolean isThumbnail, String nameSpace,
                              Map<String, String> params, IMXMediaUploadListener listener) {
        upload(contentStream, filename, mimeType, uploadId, meta(msgtype, roomId, isThumbnail, nameSpace, params), listener);
    }

    public void uploadContent2Share(InputStream contentStream, String filename, String mimeType, String uploadId, String apiPrefix,
                                    String msgtype, String roomId, String messageJson, boolean isThumbnail, String nameSpace,
                                    Map<String, String> extraInfo, IMXMediaUploadListener listener) {
        upload(contentStream, filename, mimeType, uploadId, meta(msgtype, roomId, isThumbnail, nameSpace, extraInfo), listener);
    }

    public void uploadContent(InputStream contentStream, String filename, String mimeType, String uploadId, String apiPrefix,
                              String msgtype, String roomId, String messageJson, boolean isThumbnail, String nameSpace,
                              boolean isShare, Map<String, Uri> files, final UploadCallback callback) {
        upload(contentStream, filename, mimeType, uploadId, meta(msgtype, roomId, isThumbnail, nameSpace, null), new IMXMediaUploadListener() {
            @Override public void onUploadStart(String id) { callback.onUploadStart(id); }
            @Override public void onUploadProgress(String id, UploadStats stats) { callback.onUploadProgress(id, stats.mProgress); }
            @Override public void onUploadCancel(String id) { callback.onUploadFailed(id, -1, "cancelled"); }
            @Override public void onUploadError(String id, int code, String message) { callback.onUploadFailed(id, code, String.valueOf(message)); }
            @Override public void onUploadComplete(String id, String contentUri) { callback.onUploadComplete(id, contentUri); }
        });
    }

    private static Map<String, String> meta(String msgtype, String roomId, boolean isThumbnail, String nameSpace, Map<String, String> extra) {
        Map<String, String> meta = new HashMap<>();
        if (extra != null) meta.putAll(extra);
        if (msgtype != null) meta.put("msgtype", msgtype);
        if (roomId != null) meta.put("room_id", roomId);
        if (nameSpace != null && !nameSpace.isEmpty()) meta.put("namespace", nameSpace);
        if (isThumbnail) meta.put("thumbnail", "true");
        return meta;
    }

    public void cancelUpload(String uploadId) {
        Call call = uploadId != null ? mUploads.remove(uploadId) : null;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * POSTs the content to the media repository (upload?filename=..., the meta data as more query
     * fields) and hands the listener the mxc:// URI it answers with.
     */
    private void upload(final InputStream contentStream, String filename, final String mimeType, String uploadId,
                        Map<String, String> meta, final IMXMediaUploadListener uploadListener) {
        final String id = uploadId != null ? uploadId : UUID.randomUUID().toString();
        final List<IMXMediaUploadListener> listeners = new ArrayList<>();
        listeners.add(uploadListener);
        mUploadListeners.put(id, listeners);
        // every listener of the upload hears each step, on the main thread
        final IMXMediaUploadListener listener = new IMXMediaUploadListener() {
            private List<IMXMediaUploadListener> all() {
                synchronized (listeners) {
                    return new ArrayList<>(listeners);
                }
            }

            private void end() {
                mUploadListeners.remove(id);
                mUploadStats.remove(id);
            }

            @Override public void onUploadStart(String u) { for (IMXMediaUploadListener l : all()) l.onUploadStart(u); }
            @Override public void onUploadProgress(String u, UploadStats stats) {
                mUploadStats.put(u, stats);
                for (IMXMediaUploadListener l : all()) l.onUploadProgress(u, stats);
            }
            @Override public void onUploadCancel(String u) { end(); for (IMXMediaUploadListener l : all()) l.onUploadCancel(u); }
            @Override public void onUploadError(String u, int code, String message) { end(); for (IMXMediaUploadListener l : all()) l.onUploadError(u, code, message); }
            @Override public void onUploadComplete(String u, String contentUri) { end(); for (IMXMediaUploadListener l : all()) l.onUploadComplete(u, contentUri); }
        };
        final byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = contentStream.read(buffer)) != -1) out.write(buffer, 0, read);
            contentStream.close();
            bytes = out.toByteArray();
        } catch (Exception e) {
            try {
                contentStream.close();
            } catch (IOException ignored) {
            }
            mUiHandler.post(() -> listener.onUploadError(id, -1, e.getMessage()));
            return;
        }
        String base = mHsConfig.getHomeserverUri().toString();
        HttpUrl.Builder url = HttpUrl.parse((base.endsWith("/") ? base : base + "/") + "_matrix/media/r0/upload").newBuilder();
        if (filename != null && !filename.isEmpty()) url.addQueryParameter("filename", filename);
        for (Map.Entry<String, String> entry : meta.entrySet()) url.addQueryParameter(entry.getKey(), entry.getValue());

        final MediaType type = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
        final long start = System.currentTimeMillis();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                int chunk = Math.max(8 * 1024, bytes.length / 20);
                for (int offset = 0; offset < bytes.length; offset += chunk) {
                    int count = Math.min(chunk, bytes.length - offset);
                    sink.write(bytes, offset, count);
                    sink.flush();
                    final IMXMediaUploadListener.UploadStats stats = new IMXMediaUploadListener.UploadStats();
                    stats.mUploadId = id;
                    stats.mUploadedSize = offset + count;
                    stats.mFileSize = bytes.length;
                    stats.mProgress = (int) ((offset + count) * 100L / bytes.length);
                    stats.mElapsedTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    stats.mBitRate = stats.mElapsedTime > 0 ? stats.mUploadedSize / 1024 / stats.mElapsedTime : 0;
                    stats.mEstimatedRemainingTime = stats.mBitRate > 0 ? (bytes.length - stats.mUploadedSize) / 1024 / stats.mBitRate : -1;
                    mUiHandler.post(() -> listener.onUploadProgress(id, stats));
                }
            }
        };
        mUiHandler.post(() -> listener.onUploadStart(id));
        Call call = mClient.newCall(new Request.Builder().url(url.build()).post(body).build());
        mUploads.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mUploads.remove(id);
                if (call.isCanceled()) {
                    mUiHandler.post(() -> listener.onUploadCancel(id));
                } else {
                    mUiHandler.post(() -> listener.onUploadError(id, -1, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mUploads.remove(id);
                final String text = response.body() != null ? response.body().string() : "";
                final int code = response.code();
                response.close();
                if (code != 200) {
                    mUiHandler.post(() -> listener.onUploadError(id, code, text));
                    return;
                }
                String contentUri = null;
                try {
                    contentUri = JsonUtils.getString(JsonParser.parseString(text).getAsJsonObject(), "content_uri");
                } catch (Exception e) {
                    Log.e(LOG_TAG, "upload: bad answer " + text);
                }
                final String uri = contentUri;
                if (uri == null) {
                    mUiHandler.post(() -> listener.onUploadError(id, code, text));
                } else {
                    try {
                        copy(new ByteArrayInputStream(bytes), cacheFileFor(uri, mimeType));
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "upload: can't cache " + uri, e);
                    }
                    mUiHandler.post(() -> listener.onUploadComplete(id, uri));
                }
            }
        });
    }
}
