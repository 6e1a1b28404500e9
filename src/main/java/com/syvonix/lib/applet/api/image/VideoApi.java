/*
 * Serves three mini-program video calls: choosing a video from the gallery or recording one with
 * the camera, previewing a video in the media viewer, and copying a video file into the public
 * Downloads folder. invoke routes each event name. chooseVideo shows a bottom sheet, checks
 * permissions, then starts an activity with request code 1 (gallery) or 2 (camera), and
 * onActivityResult resumes the work by that code. Camera capture keeps its output path in
 * pendingFilePath so the result handler can read it later. The chosen file is then processed on a
 * background thread and the result is posted back through HANDLER.
 */
package com.syvonix.lib.applet.api.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.display.JsonKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.page.PageView;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.Md5Utils;
import com.syvonix.lib.applet.utils.PermissionUtils;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * chooseVideo：从本地相册选择视频或使用相机拍摄视频
 */
public class VideoApi extends BaseApi {

    /**
     * One retriever is shared by every processChosenVideo run; the single-thread executor keeps
     * those runs from overlapping.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Single thread, so chosen videos are copied and measured one at a time, in the order their
     * results arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written by openCamera before the camera starts and read later by handleCapturedVideo; a
     * second capture overwrites it.
     */
    private String pendingFilePath; // 相机拍摄视频的输出文件路径
    private Activity activity; // 当前页面的activity
    private ApiListener apiListener;

    public VideoApi(Activity activity, ApiListener apiListener) {
        super(activity);
        this.activity = activity;
        this.apiListener = apiListener;
        retriever = new MediaMetadataRetriever();

    }

    @Override
    public String[] apis() {
        // Each name here must match a branch in invoke.
        return new String[]{"chooseVideo", "previewVideo", "saveVideoToPhotosAlbum"};
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {
        // Events that match no branch return without calling the callback at all.
        if ("chooseVideo".equals(event)) {
            showSourceSheet(param, callback);
        } else if ("previewVideo".equals(event)) {
            previewVideo(param, callback);
        } else if ("saveVideoToPhotosAlbum".equals(event)) {
            requestSaveVideo(param, callback);
        }
    }

    /**
     * 显示相册和摄像头选项 ActionSheet
     */
    private void showSourceSheet(final JSONObject param, final ICallback callback) {
        // A null or empty param, a missing sourceType or an empty sourceType array all fail before
        // any sheet is shown.
        if (param == null || JsonKt.isEmpty(param)) {
            callback.onFail();
            return;
        }

        JSONArray sourceArray = param.optJSONArray("sourceType");
        if (sourceArray == null) {
            callback.onFail();
            return;
        }

        int sourceCount = sourceArray.length();
        if (sourceCount < 1) {
            callback.onFail();
            return;
        }

        List<MenuItem> menuItems = new ArrayList<>();
        // The item id is the array index, and entries other than album or camera are skipped but
        // keep their index; e.g. ["album","video","camera"] gives ids 0 and 2, and cancel gets 3.
        for (int i = 0; i < sourceCount; i++) {
            String item = sourceArray.optString(i);
            if("album".equals(item)) {
                menuItems.add(new BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_album), null));
            } else if ("camera".equals(item)) {
                menuItems.add(new BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_camera), null));
            }
        }
        // Using sourceCount as the cancel id keeps it apart from every source index.
        menuItems.add(new BottomSheetMenuItem(getContext(), sourceCount, activity.getString(R.string.fin_applet_cancel), null));

        // A one-element array lets the anonymous listener change the flag; once an item is
        // selected, a later dismissal does not send a second onCancel.
        final boolean[] sheetHandled = {false};
        new BottomSheet.Builder(getContext()).setMenuItems(menuItems)
                .setListener(
                        new BottomSheetListener() {
                            @Override
                            public void onSheetShown(BottomSheet bottomSheet, Object o) {
                            }

                            @Override
                            public void onSheetDismissed(BottomSheet bottomSheet, Object o, int i) {
                                if (!sheetHandled[0]) {
                                    sheetHandled[0] = true;
                                    callback.onCancel();
                                }
                            }

                            @Override
                            public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem, Object o) {
                                sheetHandled[0] = true;
                                // The choice is made by comparing the title with the localized
                                // strings, not by item id, so the cancel entry and any unmatched
                                // title end in onCancel.
                                String title = menuItem.getTitle().toString();

                                // On grant the document picker opens; on "don't ask again" the
                                // settings route runs; both trailing handlers report failure.
                                if (activity.getString(R.string.fin_applet_album).equals(title)) {
                                    // 选择视频
                                    // 1 检查权限
                                    PermissionUtils.checkPermissions(
                                            activity,
                                            new String[]{
                                                    // 相册
                                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                            },
                                            // 2.1 允许
                                            () -> openVideoPicker(),
                                            // 2.2 拒绝
                                            null,
                                            // 2.3 不再提示
                                            VideoApi::openAppSettings,
                                            () -> {
                                                callback.onFail();
                                                return null;
                                            },
                                            () -> {
                                                callback.onFail();
                                                return null;
                                            }
                                    );
                                } else if (activity.getString(R.string.fin_applet_camera).equals(title)) {
                                    // 选择摄像头获取视频
                                    // 1 检查权限
                                    PermissionUtils.checkPermissions(
                                            activity,
                                            new String[]{
                                                    // 相机
                                                    Manifest.permission.CAMERA,
                                                    // 相册
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            // 2.1 允许
                                            () -> openCamera(param),
                                            // 2.2 拒绝
                                            null,
                                            // 2.3 不再提示
                                            VideoApi::openSettingsForCamera,
                                            () -> {
                                                callback.onFail();
                                                return null;
                                            },
                                            () -> {
                                                callback.onFail();
                                                return null;
                                            }
                                    );
                                } else {
                                    callback.onCancel();
                                }
                            }
                        }
                )
                .show();
    }

    /**
     * 打开系统的视频相册
     */
    private Unit openVideoPicker() {
        String[] mimeTypes = new String[]{"video/*"};
        // Opens the system document picker for a single video; request code 1 is what case 1 in
        // onActivityResult expects.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, 1);
        // Returns null as Unit because it is passed as a Kotlin function to PermissionUtils.
        return null;
    }

    /**
     * 打开相机拍摄视频
     */
    private Unit openCamera(JSONObject param) {
        // 使用拍摄
        Uri videoCaptureUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Output name is the current time in milliseconds plus ".mp4".
            videoCaptureUri = FileUtil.createVideoUri(activity, System.currentTimeMillis() + ".mp4", "video/mp4");
            pendingFilePath = FileUtil.getPathFromUri(activity, videoCaptureUri);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File videoCaptureFile = FileUtil.createFile(System.currentTimeMillis() + ".mp4");
            videoCaptureUri = FileUtil.getUriForFile(activity, videoCaptureFile);
            pendingFilePath = videoCaptureFile.getAbsolutePath();
        } else {
            File videoCaptureFile = FileUtil.createFile(System.currentTimeMillis() + ".mp4");
            videoCaptureUri = Uri.fromFile(videoCaptureFile);
            pendingFilePath = videoCaptureFile.getAbsolutePath();
        }

        // front | back:打开前置还是后置摄像头
        String camera = param.optString("camera", "back");
        // 录制的最大时长，单位秒
        int maxDuration = param.optInt("maxDuration", 60);

        // A quality extra of 0 asks for low quality; request code 2 is routed to case 2 in
        // onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureUri)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activity.startActivityForResult(intent, 2);

        return null;
    }

    /**
     *  预览视频
     */
    private void previewVideo(JSONObject param, ICallback callback) {

        // Fails when param is missing or empty or when url is empty.
        if (param == null || JsonKt.isEmpty(param)) {
            callback.onFail();
            return;
        }

        String videoPath = param.optString("url", "");
        if (TextUtils.isEmpty(videoPath)) {
            FinAppTrace.w("VideoModule", "urls is null");
            callback.onFail();
            return;

        }

        // autoplay 目前未实现自动播放
        boolean autoplay = param.optBoolean("autoplay", false);

        if (videoPath.startsWith("finfile://")) {
            if (videoPath.contains("/..")) {
                callback.onFail();
                return;
            }
            String filePath = apiListener.getAppConfig().getTempDirPath(activity) + videoPath.substring("finfile://".length());
            videoPath = filePath;
        }
        // A list holding one video, opened at index 0.
        ArrayList<MediaViewerData> list = new ArrayList<MediaViewerData>();
        // 2: 视频
        list.add(new MediaViewerData(2, videoPath));
        MediaViewerActivity.Companion.start(activity, list, 0, null, apiListener.getAppConfig().getViewerParam(activity));
        // Success is reported as soon as the viewer is started, not when playback ends.
        callback.onSuccess(null);

    }

    /**
     * 检查sdcard读写权限后保存视频
     */
    private void requestSaveVideo(JSONObject param, ICallback callback) {
        // Permissions are checked first; param is validated only after they are granted.
        PermissionUtils.checkPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                () -> saveVideoToDownloads(param, callback),
                null,
                VideoApi::openAppSettings,
                () -> onPermissionDenied(callback),
                () -> onSavePermissionDenied(callback)
        );
    }

    private Unit saveVideoToDownloads(JSONObject param, ICallback callback) {
        if (param == null || JsonKt.isEmpty(param)) {
            callback.onFail();
            return null;
        }

        String filePath = param.optString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            callback.onFail();
            return null;
        }

        AppConfig appConfig = apiListener.getAppConfig();
        File file;
        if (filePath.startsWith("finfile://")) {
            try {
                file = new File(appConfig.getLocalPath(activity, filePath));
            } catch (IllegalArgumentException e) {
                callback.onFail();
                return null;
            }
        } else {
            file = new File(filePath);
        }
        if (!file.exists()) {
            callback.onFail();
            return null;
        }

        // The MIME type comes from the file uri, and only video/ types pass; e.g. image/png fails.
        String mimeType = FileUtil.getMimeType(activity, Uri.fromFile(file));
        if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("video/")) {
            callback.onFail();
            return null;
        }

        // The public Downloads directory is created if absent before the copy.
        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // Saved name is the current time in milliseconds followed by FileUtil.getExtension of the
        // source path.
        String name = System.currentTimeMillis() + FileUtil.getExtension(filePath);
        // The callback follows the boolean from saveToPublicDirectory.
        boolean saveRet = FileUtil.saveToPublicDirectory(activity, file, saveDir, name, mimeType);
        if (saveRet) {
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }

        return null;
    }

    /**
     * Reports failure for one of the two trailing permission outcomes in requestSaveVideo.
     */
    private static Unit onSavePermissionDenied(ICallback callback) {
        callback.onFail();
        return null;
    }

    /**
     * Reports failure for the other trailing permission outcome; both end the call with onFail.
     */
    private static Unit onPermissionDenied(ICallback callback) {
        callback.onFail();
        return null;
    }

    /**
     * Used as the "don't ask again" handler for both chooseVideo and saveVideoToPhotosAlbum.
     */
    private static Unit openAppSettings(Activity act) {
        PermissionUtils.onPermissionDenied(act);
        return null;
    }

    /**
     * Same behaviour as openAppSettings, used only for the camera permission check.
     */
    private static Unit openSettingsForCamera(Activity act) {
        PermissionUtils.onPermissionDenied(act);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {

        // Any non-OK result cancels, whatever the request code; codes other than 1 and 2 get no
        // callback.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        switch (requestCode) {
            case 1: // 从系统的视频相册中选择
                if (data == null) {
                    callback.onFail();
                } else {
                    // The picked uri is resolved to a path; a null or empty path fails at once,
                    // otherwise processing moves to the executor.
                    String filePath = FileUtil.getPathFromUri(activity, data.getData());
                    if (filePath == null || filePath.isEmpty()) {
                        callback.onFail();
                        return;
                    }
                    executor.execute(() -> handleSelectedVideo(filePath, callback));
                }
                break;

            case 2: // 使用相机来获取视频
                // Null when openCamera has not set it or its uri could not be resolved to a path.
                if(pendingFilePath == null){
                    callback.onFail();
                    return;
                }
                executor.execute(() -> handleCapturedVideo(callback));

                break;
        }
    }

    /**
     * Runs on the executor thread; UI work and callbacks are posted through HANDLER.
     */
    private void processChosenVideo(String filePath, ICallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            callback.onFail();
            return;
        }

        // Requires activity to be a FinAppHomeActivity; the page view is read once so the same
        // page shows and hides the toast.
        PageView pageView = ((FinAppHomeActivity) activity).getCurrentPageView();
        HANDLER.post(() -> showLoading(pageView));
        try {
            // An unreadable path makes setDataSource throw, which the catch turns into a failure.
            retriever.setDataSource(filePath);

            // The same source path always gives the same md5, so re-choosing it targets the same
            // temp file names.
            String md5FilePath = Md5Utils.md5("chooseVideo_" + filePath);

            String baseFilePath = "tmp_" + md5FilePath + FileUtil.getExtension(filePath);
            String cacheDir = apiListener.getAppConfig().getTempDirPath(activity);
            String relativeVideoPath;
            File toFile = new File(cacheDir, baseFilePath);
            if (FileUtil.copyFile(filePath, toFile.getAbsolutePath())) {
                relativeVideoPath = "finfile://" + baseFilePath;
            } else {
                relativeVideoPath = "file:" + filePath;
            }

            // A negative time lets the retriever return any frame it considers representative; its
            // size is reported as the video size.
            Bitmap bitmap = retriever.getFrameAtTime(-1);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 封面图，长宽都压缩成原来的25%
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, width / 4, height / 4, false);

            String coverImageFile = "tmp_" + md5FilePath + ".png";
            File coverImageFileObject = new File(cacheDir, coverImageFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value 50.
            FileUtil.saveBitmap(coverImageFileObject, smallBitmap, Bitmap.CompressFormat.PNG, 50);

            JSONObject ret = new JSONObject();
            ret.put("tempFilePath", relativeVideoPath);
            ret.put("coverImagePath", "finfile://" + coverImageFile);
            // Duration is in milliseconds; missing metadata makes parseInt throw and the call
            // fails.
            ret.put("duration", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            // Size is taken from the temp copy when it exists, otherwise from the original file.
            ret.put("size", FileUtil.getFileSize(relativeVideoPath.startsWith("finfile://") ? toFile.getAbsolutePath() : filePath));
            ret.put("width", width);
            ret.put("height", height);

            // The callback and the hiding of the toast are posted through HANDLER rather than run
            // on the executor thread.
            HANDLER.post(() -> succeedAndHideLoading(callback, ret, pageView));
        } catch (Exception t) {
            FinAppTrace.e("VideoModule", "chooseVideo assemble result exception!");
            HANDLER.post(() -> failAndHideLoading(callback, pageView));
        }
    }

    /**
     * Adapter that hands a resolved gallery path to processChosenVideo.
     */
    private void handleSelectedVideo(String filePath, ICallback callback) {
        this.processChosenVideo(filePath, callback);
    }

    private void handleCapturedVideo(ICallback callback) {
        // Reads pendingFilePath when the task runs, not when it was queued.
        this.processChosenVideo(pendingFilePath, callback);
    }

    /**
     * Shows a loading toast on the page, if there is one.
     */
    private static void showLoading(PageView pageView) {
        JsonObject param = new JsonObject();
        param.addProperty("title", "加载中");
        param.addProperty("image", "loading");
        if (pageView != null) {
            pageView.showToast(true, param.toString());
        }
    }

    private static void succeedAndHideLoading(ICallback callback, JSONObject object, PageView pageView) {
        // The callback is called before the toast is hidden.
        callback.onSuccess(object);
        if (pageView != null) {
            pageView.hideToast();
        }
    }

    private static void failAndHideLoading(ICallback callback, PageView pageView) {
        // Failure is reported before the toast is hidden, same order as on success.
        callback.onFail();
        if (pageView != null) {
            pageView.hideToast();
        }
    }
}
