/*
 * Connects a web page's file-input request to the Android document picker and cameras, then
 * returns the result through whichever web callback is pending. A request enters through
 * openFileChooser, which takes a single-Uri callback, or through onShowFileChooser, which takes an
 * array callback. Either way the callback is stored and showAcceptTypeChooser uses the accepted
 * MIME prefixes and the capture flag to show a bottom sheet or to launch a picker or camera
 * directly. Each launch runs inside a PermissionUtils check and starts an activity with request
 * code 1, 2 or 3. The host activity must forward its results to onActivityResult, which routes
 * them by that code. The callbacks and camera output Uris are shared fields, and a callback is set
 * to null once it has been answered.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.PermissionUtils;
import com.kennyc.bottomsheet.BottomSheet;

import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class FileChooserHelper {

    private final Activity activity;

    /**
     * Pending callback from onShowFileChooser. It receives an array of Uris, or null when the pick
     * ends with nothing.
     */
    private ValueCallback<Uri[]> fileArrayCallback;
    /**
     * Pending callback from openFileChooser. It receives one Uri or null.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Output target given to the photo camera through EXTRA_OUTPUT and read back for request code
     * 2. The capture intent's own result data is not used. Each new photo launch overwrites this
     * value.
     */
    private Uri cameraImageUri;
    private Uri cameraVideoUri;

    public FileChooserHelper(@NotNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers any pending callback with null and drops it, so the page learns the pick ended
     * empty. It runs on Cancel, on a sheet dismissed without an action, and on RESULT_CANCELED.
     * Calling it again is a no-op because both fields are already null.
     */
    private void clearCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;

        if (fileArrayCallback != null) {
            fileArrayCallback.onReceiveValue(null);
        }
        fileArrayCallback = null;
    }

    /**
     * Handles a document-picker result. The array callback takes precedence over the single one.
     * On the array path resultCode is not checked; only the single-Uri path gates its data on
     * RESULT_OK.
     */
    private void handleChosenIntent(int resultCode, Intent intent) {
        Uri uri = null;
        if ((intent != null) && (resultCode == Activity.RESULT_OK)) {
            uri = intent.getData();
        }
        if (fileArrayCallback != null) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                Uri[] uris = null;
                if (clipData != null) {
                    // The array is sized from clip data, so a multi-select of two files yields two
                    // Uris when the intent carries no data string.
                    uris = new Uri[clipData.getItemCount()];
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uris[i] = item.getUri();
                    }
                }
                // A data string is checked after the clip data, so when one is present it replaces
                // the clip array with a one-element array.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
                if (fileArrayCallback != null) {
                    fileArrayCallback.onReceiveValue(uris);
                }
                fileArrayCallback = null;
            } else {
                // No intent at all gives the array caller null, the same as a cancel.
                fileArrayCallback.onReceiveValue(null);
                fileArrayCallback = null;
            }
        } else if (fileCallback != null) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(uri);
            }
            fileCallback = null;
        }
    }

    /**
     * Delivers a camera output Uri, as a one-element array or as-is, preferring the array
     * callback. A null Uri leaves both callbacks untouched and still pending.
     */
    private void handleCapturedUri(Uri uri) {
        if (uri != null) {
            if (fileArrayCallback != null) {
                if (fileArrayCallback != null) {
                    fileArrayCallback.onReceiveValue(new Uri[]{uri});
                }
                fileArrayCallback = null;
            } else if (fileCallback != null) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(uri);
                }
                fileCallback = null;
            }
        }
    }

    /**
     * Builds the menu with each item's id set to its list index, so a selection maps straight back
     * into items. A Cancel entry with id items.size() is appended last. For two items, the ids are
     * 0 and 1 and Cancel gets 2.
     */
    private void showChooserSheet(List<Pair<String, Function0<Unit>>> items) {
        Collection<BottomSheetMenuItem> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) items, 10));
        int index = 0;
        for (Pair<String, Function0<Unit>> item : items) {
            collection.add(new BottomSheetMenuItem(activity, index, (CharSequence) item.getFirst(), null));
            index++;
        }
        List sheetItems = CollectionsKt.toMutableList(collection);
        String string = activity.getString(R.string.fin_applet_cancel);
        sheetItems.add(new BottomSheetMenuItem(activity, items.size(), string, null));
        new BottomSheet.Builder(activity).setMenuItems(sheetItems)
                .setListener(new BottomSheetListener() {

                    // Records whether an action was launched, so the dismissal that follows a real
                    // choice does not clear the callback.
                    private boolean handled = false;

                    @Override
                    public void onSheetItemSelected(@NotNull BottomSheet bottomSheet, @NotNull MenuItem menuItem,
                                                    @Nullable Object object) {
                        // Cancel is recognised by its title text, not its id. An item whose label
                        // equals the cancel string would also clear the callbacks.
                        if (Intrinsics.areEqual(menuItem.getTitle().toString(), string)) {
                            clearCallbacks();
                        } else {
                            items.get(menuItem.getItemId()).getSecond().invoke();
                            // Set after the action starts. The activity it launches will answer
                            // the callback later through onActivityResult.
                            handled = true;
                        }
                    }

                    @Override
                    public void onSheetShown(@NotNull BottomSheet bottomSheet, @Nullable Object object) {

                    }

                    @Override
                    public void onSheetDismissed(@NotNull BottomSheet bottomSheet, @Nullable Object object,
                                                 int event) {
                        // A dismissal with no action chosen, including after Cancel, answers the
                        // pending callback with null.
                        if (!handled) {
                            clearCallbacks();
                        }
                    }

                }).show();
    }

    private void showAcceptTypeChooser(List<String> acceptTypes,
                                       final boolean allowMultiple,
                                       final boolean capture) {
        boolean hasImageType = false;
        boolean hasVideoType = false;
        if (acceptTypes != null) {
            for (String acceptType : acceptTypes) {
                // Comparing against true turns the nullable result for a null entry into false.
                if (Intrinsics.areEqual(acceptType != null ? StringsKt.startsWith(acceptType, "image/", false) : null, true)) {
                    hasImageType = true;
                } else if (Intrinsics.areEqual(acceptType != null ? StringsKt.startsWith(acceptType, "video/", false) : null, true)) {
                    hasVideoType = true;
                }
            }
        }
        final String albumText = activity.getString(R.string.fin_applet_album);
        final String takePhotoText = activity.getString(R.string.fin_applet_take_photo);
        final String takeVideoText = activity.getString(R.string.fin_applet_take_video);

        if (hasImageType && hasVideoType) {
            if (capture) {
                showChooserSheet(CollectionsKt.listOf(
                        TuplesKt.to(takePhotoText, (Function0<Unit>) new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                openPhotoCamera();
                                return Unit.INSTANCE;
                            }
                        }),
                        TuplesKt.to(takeVideoText, (Function0<Unit>) new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                openVideoCamera();
                                return Unit.INSTANCE;
                            }
                        })
                ));
            } else {
                showChooserSheet(CollectionsKt.listOf(
                        TuplesKt.to(albumText, (Function0<Unit>) new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                openDocumentPicker(new String[]{"image/*", "video/*"}, allowMultiple);
                                return Unit.INSTANCE;
                            }
                        }),
                        TuplesKt.to(takePhotoText, (Function0<Unit>) new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                openPhotoCamera();
                                return Unit.INSTANCE;
                            }
                        }),
                        TuplesKt.to(takeVideoText, (Function0<Unit>) new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                openVideoCamera();
                                return Unit.INSTANCE;
                            }
                        })
                ));
            }
        } else if (hasImageType) {
            if (capture) {
                openPhotoCamera();
                return;
            }
            showChooserSheet(CollectionsKt.listOf(
                    TuplesKt.to(albumText, (Function0<Unit>) new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            openDocumentPicker(new String[]{"image/*"}, allowMultiple);
                            return Unit.INSTANCE;
                        }
                    }),
                    TuplesKt.to(takePhotoText, (Function0<Unit>) new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            openPhotoCamera();
                            return Unit.INSTANCE;
                        }
                    })
            ));
        } else if (hasVideoType) {
            if (capture) {
                openVideoCamera();
                return;
            }
            showChooserSheet(CollectionsKt.listOf(
                    TuplesKt.to(albumText, (Function0<Unit>) new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            openDocumentPicker(new String[]{"video/*"}, allowMultiple);
                            return Unit.INSTANCE;
                        }
                    }),
                    TuplesKt.to(takeVideoText, (Function0<Unit>) new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            openVideoCamera();
                            return Unit.INSTANCE;
                        }
                    })
            ));
        } else {
            openDocumentPicker(new String[]{"*/*"}, allowMultiple);
        }
    }

    private void openDocumentPicker(final String[] mimeTypes, final boolean allowMultiple) {
        PermissionUtils.checkPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        switch (mimeTypes.length) {
                            case 0:
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
                                break;
                            case 1:
                                intent.setType(ArraysKt.first(mimeTypes));
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                break;
                            default:
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        }
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
                        activity.startActivityForResult(intent, 1);
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Prepares a timestamp-named .jpg target before launching the camera with request code 2. On Q
     * and later it is a Uri from FileUtil.createImageUri; on N to P it is a file converted by
     * FileUtil.getUriForFile; below N it is a plain file Uri.
     */
    private void openPhotoCamera() {
        PermissionUtils.checkPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            cameraImageUri = FileUtil.createImageUri(activity,
                                    String.valueOf(System.currentTimeMillis()) + ".jpg", "image/jpg");
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File cameraImageFile = FileUtil.createFile(
                                    String.valueOf((System.currentTimeMillis())) + ".jpg");
                            cameraImageUri = FileUtil.getUriForFile(activity, cameraImageFile);
                        } else {
                            cameraImageUri = Uri.fromFile(FileUtil.createFile(
                                    String.valueOf((System.currentTimeMillis())) + ".jpg"));
                        }
                        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        activity.startActivityForResult(intentPhoto, 2);
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Mirrors openPhotoCamera for video. It uses a timestamp-named .mp4 and cameraVideoUri and
     * launches with request code 3.
     */
    private void openVideoCamera() {
        PermissionUtils.checkPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            cameraVideoUri = FileUtil.createVideoUri(activity,
                                    String.valueOf(System.currentTimeMillis()) + ".mp4", "video/mp4");
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File cameraVideoFile = FileUtil.createFile(
                                    String.valueOf((System.currentTimeMillis())) + ".mp4");
                            cameraVideoUri = FileUtil.getUriForFile(activity, cameraVideoFile);
                        } else {
                            cameraVideoUri = Uri.fromFile(FileUtil.createFile(
                                    String.valueOf((System.currentTimeMillis())) + ".mp4"));
                        }
                        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);
                        activity.startActivityForResult(intentVideo, 3);
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Returns early when no callback is pending, so other results reaching the activity are
     * ignored. A result with an unmatched request code leaves any pending callback unanswered.
     */
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        if (fileCallback == null && fileArrayCallback == null) {
            return;
        }
        // A cancel clears the callbacks before any routing, so none of the handlers below ever
        // sees RESULT_CANCELED.
        if (resultCode == Activity.RESULT_CANCELED) {
            clearCallbacks();
            return;
        }
        // Request codes: 1 document picker, 2 photo capture, 3 video capture
        switch (requestCode) {
            case 1:
                handleChosenIntent(resultCode, intent);
                break;
            case 2:
                handleCapturedUri(cameraImageUri);
                break;
            case 3:
                handleCapturedUri(cameraVideoUri);
                break;
        }
    }

    /**
     * Single-file entry point: multiple selection is always off. Capture is enabled only when the
     * capture string equals "camera" exactly.
     */
    public final void openFileChooser(@NotNull ValueCallback<Uri> valueCallback,
                                      @NotNull String acceptType,
                                      @NotNull String capture) {
        this.fileCallback = valueCallback;
        this.showAcceptTypeChooser(CollectionsKt.listOf(acceptType), false, Intrinsics.areEqual("camera", capture));
    }

    public final boolean onShowFileChooser(@Nullable ValueCallback<Uri[]> fileArrayCallback,
                                           @NotNull WebChromeClient.FileChooserParams fileChooserParams) {
        this.fileArrayCallback = fileArrayCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Mode 1 allows selecting multiple files
        showAcceptTypeChooser(acceptTypes != null ? ArraysKt.toList(acceptTypes) : null, fileChooserParams.getMode() == 1, fileChooserParams.isCaptureEnabled());
        return true;
    }

    /**
     * The companion holds no members. The static initializer creates one instance and discards it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion((DefaultConstructorMarker) null);
    }

}
