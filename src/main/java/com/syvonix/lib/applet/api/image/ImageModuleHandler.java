package com.syvonix.lib.applet.api.image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.FilePathUtils;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.Md5Utils;
import com.syvonix.lib.applet.utils.PermissionUtils;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ImageModuleHandler {
    static {
        new Companion(null);
    }

    private final Activity activity;
    private final ApiListener apiListener;
    /**
     * One worker thread, so batches of chosen images are copied one at a time, in the order they
     * were submitted, and never on the UI thread.
     */
    private final ExecutorService executor;
    /**
     * Where the camera was told to write its photo. It is set just before the camera intent starts
     * and read back when request code 2 returns.
     */
    private String pendingPath;
    /**
     * Upper limit on how many album items are kept. It is 9 until showSourceSheet overwrites it
     * with the request's count.
     */
    private int pendingCount = 9;

    public ImageModuleHandler(@NotNull Activity mActivity, @NotNull ApiListener mApiListener) {
        this.activity = mActivity;
        this.apiListener = mApiListener;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Static accessor so SaveImageTask, a separate class, can reach the activity.
     */
    public static final Activity getActivity(ImageModuleHandler handler) {
        return handler.activity;
    }

    /**
     * Entry point used by the executor runnables in onActivityResult to build and deliver the
     * choose result.
     */
    public static final void dispatchImageList(ImageModuleHandler handler, List<String> list, ICallback callback) {
        handler.assembleChooseResult(list, callback);
    }

    /**
     * Builds {tempFilePaths, tempFiles} from local paths. It runs on the executor thread and
     * delivers the result through the UI thread.
     */
    private final void assembleChooseResult(List<String> paths, final ICallback callback) {
        JSONArray tempFilePaths = new JSONArray();
        JSONArray tempFiles = new JSONArray();
        try {
            for (String path : paths) {
                // Null or blank paths are dropped silently, so a URI that getPathFromUri could not
                // resolve just shortens the result.
                if (!(path == null || StringsKt.isBlank((CharSequence)path))) {
                    JSONObject json = new JSONObject();
                    // The name is "tmp_" plus an MD5 of "chooseImage_" and the source path,
                    // followed by whatever getFileSuffix returns. Picking the same source path
                    // again therefore maps to the same temp file.
                    String tempFileName = "tmp_" + Md5Utils.md5("chooseImage_" + path) + FileUtil.getFileSuffix(path);
                    File tempFile = new File(apiListener.getAppConfig().getMiniAppTempPath(activity), tempFileName);

                    if (FileUtil.copyFile(path, tempFile.getAbsolutePath())) {
                        tempFilePaths.put("finfile://" + tempFileName);
                        json.put("path", "finfile://" + tempFileName);

                        path = tempFile.getAbsolutePath();
                    } else {
                        // When the copy fails, the entry points at the original file with a
                        // "file:" prefix instead.
                        tempFilePaths.put("file:" + path);
                        json.put("path", "file:" + path);
                    }

                    long size = FileUtil.getFileSize(path);
                    json.put("size", size);
                    tempFiles.put(json);
                }
            }

            JSONObject result = new JSONObject();
            result.put("tempFilePaths", tempFilePaths);
            result.put("tempFiles", tempFiles);

            // Delivered on the UI thread because this method runs on the executor thread.
            activity.runOnUiThread(new SuccessCallbackRunnable(callback, result));
        } catch (Exception e) {
            FinAppTrace.e("ImageModuleHandler", "chooseImage assemble result exception!");
            activity.runOnUiThread(new FailCallbackRunnable(callback));
        }
    }

    public static final ApiListener getApiListener(ImageModuleHandler handler) {
        return handler.apiListener;
    }

    /**
     * Must be given the results for request codes 1 and 2, which showSourceSheet used to start the
     * picker and the camera.
     */
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data,
                                       @NotNull ICallback callback) {
        // Any non-OK result reports cancel, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }

        switch (requestCode) {
            case 1: {
                // images picked from the album
                if (data == null) {
                    callback.onFail();
                    return;
                }

                List<String> tasks = new ArrayList<>();
                // A multi-select comes back as ClipData; a single pick comes back only through
                // getData.
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    int itemCount = clipData.getItemCount();
                    // Keeps at most pendingCount items. For example, 12 picked with count 9 keeps
                    // the first 9.
                    for (int i = 0; i < itemCount && tasks.size() < pendingCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        tasks.add(FileUtil.getPathFromUri(activity, item.getUri()));
                    }
                } else {
                    tasks.add(FileUtil.getPathFromUri(activity, data.getData()));
                }

                // The file copying is handed to the single worker thread so it stays off the UI
                // thread.
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        dispatchImageList(ImageModuleHandler.this, tasks, callback);
                    }
                });
                return;
            }
            case 2: {
                // photo taken with the camera
                if (TextUtils.isEmpty(pendingPath)) {
                    callback.onFail();
                    return;
                }

                List<String> tasks = new ArrayList<>();
                tasks.add(pendingPath);

                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        dispatchImageList(ImageModuleHandler.this, tasks, callback);
                    }
                });

                return;
            }
            // Other request codes are ignored, and the callback is not invoked.
            default:
                return;
        }
    }

    /**
     * Needs a non-empty "sourceType" array. Entries "album" and "camera" become sheet items, and
     * other entries are skipped.
     */
    public final void showSourceSheet(@NotNull JSONObject param, @NotNull final ICallback callback) {
        JSONArray sourceType;

        sourceType = param.optJSONArray("sourceType");
        if (sourceType == null) {
            callback.onFail();
            return;
        }
        int count = sourceType.length();
        if (count < 1) {
            callback.onFail();
            return;
        }

        List<MenuItem> stubs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String item =  sourceType.optString(i);
            if (Intrinsics.areEqual("album", item)) {
                // Each item's id is its index in sourceType, so a skipped entry still uses up an
                // index.
                stubs.add(new BottomSheetMenuItem(this.activity, i, this.activity.getString(R.string.fin_applet_album), null));
            } else if (Intrinsics.areEqual("camera", item)) {
                stubs.add(new BottomSheetMenuItem(this.activity, i, this.activity.getString(R.string.fin_applet_camera), null));
            }
        }

        // Cancel is always added, with id count, which cannot clash with any source index.
        stubs.add(new BottomSheetMenuItem(this.activity, count, this.activity.getString(R.string.fin_applet_cancel), null));

        // Stored so that onActivityResult can cap album results later. The default is 9.
        final int finalCount = param.optInt("count", 9);
        pendingCount = finalCount;
        // A one-element array lets the anonymous listener change the flag. Dismissing without a
        // selection reports onCancel once, and a dismissal after a selection reports nothing.
        final boolean[] sheetHandled = {false};
        (new BottomSheet.Builder(this.activity)).setMenuItems(stubs).setListener(new BottomSheetListener() {
            @Override
            public void onSheetShown(BottomSheet bottomSheet, Object object) {
            }

            @Override
            public void onSheetDismissed(BottomSheet bottomSheet, Object object, int paramInt) {
                if (!sheetHandled[0]) {
                    sheetHandled[0] = true;
                    callback.onCancel();
                }
            }

            @Override
            public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object) {
                sheetHandled[0] = true;
                // The chosen item is matched by its displayed title against the same string
                // resources used to build it, not by its id.
                final String title = item.getTitle().toString();
                if (Intrinsics.areEqual(activity.getString(R.string.fin_applet_album), title)) {
                    // Asks for storage permissions first. Both of the trailing handlers report
                    // failure.
                    PermissionUtils.checkPermissions(activity, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new Function0<Unit>()  {
                        public Unit invoke() {
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            intent.setType("image/*");
                            intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*"});
                            // Multiple selection is allowed only when the requested count is above
                            // 1.
                            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", finalCount > 1);
                            // Request code 1 is what case 1 of onActivityResult handles.
                            activity.startActivityForResult(intent, 1);
                            return Unit.INSTANCE;
                        }
                    }, null, null, new Function0<Unit>() {
                                public Unit invoke() {
                                    callback.onFail();
                                    return Unit.INSTANCE;
                                }
                            }, new Function0<Unit>() {
                                public Unit invoke() {
                                    callback.onFail();
                                    return Unit.INSTANCE;
                                }
                            }, 12, null);

                } else if (Intrinsics.areEqual(activity.getString(R.string.fin_applet_camera), title)) {

                    PermissionUtils.checkPermissions(activity, new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new Function0<Unit>() {
                        public Unit invoke() {
                            Uri uri;
                            int version = Build.VERSION.SDK_INT;
                            if (version >= 29) {
                                uri = FileUtil.getUriImageQ(activity, (System.currentTimeMillis()) + ".jpg", "image/jpg");
                                pendingPath = FileUtil.getPathFromUri(activity, uri);
                            } else if (version >= 24) {
                                File file = FileUtil.createImageFile(System.currentTimeMillis() + ".jpg");
                                uri = FileUtil.toContentUri(activity, file);
                                pendingPath = file.getAbsolutePath();
                            } else {
                                File file = FileUtil.createImageFile(System.currentTimeMillis() + ".jpg");
                                uri = Uri.fromFile(file);
                                pendingPath = file.getAbsolutePath();
                            }
                            // "output" is the extra the camera writes the photo to. pendingPath
                            // lets case 2 find that file.
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri);
                            activity.startActivityForResult(cameraIntent, 2);
                            return Unit.INSTANCE;
                        }
                    }, null, null, new Function0<Unit>() {
                        public Unit invoke() {
                            callback.onFail();
                            return Unit.INSTANCE;
                        }
                    }, new Function0<Unit>() {
                        public Unit invoke() {
                            callback.onFail();
                            return Unit.INSTANCE;
                        }
                    }, 12, null);
                } else {
                    // Any other title, meaning the cancel item, reports cancel.
                    callback.onCancel();
                }
            }
        }).show();
    }

    /**
     * Runs on the caller's thread. src must have an extension whose MIME type starts with
     * "image/". For example, "a.txt" maps to text/plain and fails, and an unknown extension maps
     * to null and also fails.
     */
    public final void compressImage(@NotNull JSONObject param, @NotNull final ICallback callback) {
        String src;
        String path;

        src = param.optString("src");
        if (src == null || StringsKt.isBlank((CharSequence)src)) {
            callback.onFail();
            return;
        }

        String ext = FilePathUtils.getFileExtension(src);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!Intrinsics.areEqual(mimeType != null ? Boolean.valueOf(StringsKt.startsWith(mimeType, "image/", false)) : null, Boolean.valueOf(true))) {
            callback.onFail();
            return;
        }

        AppConfig appConfig = apiListener.getAppConfig();
        String baseDir;
        if (StringsKt.startsWith(src, "finfile://", false)) {
            baseDir = appConfig.getMiniAppTempPath(activity);
            path = baseDir + StringsKt.removePrefix(src, (CharSequence)"finfile://");
        } else {
            baseDir = appConfig.getMiniAppSourcePath(activity);
            path = baseDir + StringsKt.removePrefix(src, (CharSequence)"/");
        }
        // Rejects a src whose ".." segments resolve outside the chosen base directory.
        if (!isInsideDir(baseDir, path)) {
            callback.onFail();
            return;
        }

        // Named from an MD5 of "compressImage_" and the resolved path, so compressing the same
        // source again targets the same temp file.
        String compressedFileName = "tmp_" + Md5Utils.md5("compressImage_" + path) + "." + ext;
        File compressedFile = new File(apiListener.getAppConfig().getMiniAppTempPath(activity), compressedFileName);
        // JPEGs are re-encoded at "quality" (default 80). Other formats are downsampled with a
        // sample size of 2.
        if (FileUtil.isJpegFile(path)) {
            int quality = param.optInt("quality", 80);
            FileUtil.compressByQuality(path, compressedFile.getAbsolutePath(), quality);
        } else {
            FileUtil.compressBySampleSize(path, compressedFile.getAbsolutePath(), 2);
        }

        JSONObject result = new JSONObject();
        String tempFilePath = "finfile://" + compressedFileName;
        try {
            result.put("tempFilePath", tempFilePath);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked.
            throw new RuntimeException(e);
        }

        callback.onSuccess(result);
    }

    /**
     * Canonicalises both paths, then accepts the base itself or anything below it. The separator
     * is appended so that a sibling sharing a prefix fails: base "/data/tmp" gives the prefix
     * "/data/tmp/", so "/data/tmp2/a" is rejected.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // A null baseDir becomes "", which canonicalises to the process's working directory.
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as outside.
            return false;
        }
    }

    /**
     * Opens the media viewer on the non-empty entries of "urls", starting at the one equal to
     * "current".
     */
    public final void previewImage(@NotNull JSONObject param, @NotNull ICallback callback) {
        String current = param.optString("current", "");
        JSONArray urls = param.optJSONArray("urls");
        if (urls == null || urls.length() == 0) {
            FinAppTrace.w("ImageModuleHandler", "urls is null");
            callback.onFail();
        } else {
            int size = urls.length();
            ArrayList<String> uriStrings = new ArrayList<String>();
            int pos = 0;
            for (int i = 0; i < size; i++) {
                String uriString = urls.optString(i);
                // Empty entries are skipped and do not count toward the start index.
                if (TextUtils.isEmpty(uriString)) {
                    continue;
                }
                if (Intrinsics.areEqual(uriString, current)) {
                    // pos indexes the filtered list, and the last match wins. For example, urls
                    // ["", "a", "b"] with current "b" gives pos 1. Without a match, pos stays 0.
                    pos = uriStrings.size();
                }
                if (StringsKt.startsWith(uriString, "finfile://", false)) {
                    if (uriString.contains("/..")) {
                        callback.onFail();
                        return;
                    }
                    String path = this.apiListener.getAppConfig().getMiniAppTempPath(this.activity);
                    int startIndex = "finfile://".length();
                    uriString = path + uriString.substring(startIndex);
                }

                uriStrings.add(uriString);
            }

            ArrayList<MediaViewerData> uriList = new ArrayList<MediaViewerData>();
            Iterator<String> iterator = uriStrings.iterator();
            while (iterator.hasNext()) {
                String it = iterator.next();
                // Every entry is passed with type 1.
                uriList.add(new MediaViewerData(1, it));
            }

            MediaViewerActivity.Companion companion = MediaViewerActivity.Companion;
            Activity activity = this.activity;
            String storePath = this.apiListener.getAppConfig().getMiniAppStorePath(this.activity);

            companion.start(activity, uriList, pos, null, storePath);
            // Success is reported once the viewer has been asked to start, not after the user
            // closes it.
            callback.onSuccess(null);
        }
    }

    /**
     * The save runs only after storage permission is granted. Denial and failure both report
     * onFail.
     */
    public final void saveImage(@NotNull JSONObject param, @NotNull ICallback callback) {
        SaveImageTask task = new SaveImageTask(this, param, callback);

        PermissionUtils.checkPermissions(activity, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new SaveImageAction(task), null, null, new PermissionDeniedAction(callback), new PermissionFailedAction(callback), 12, null);
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
