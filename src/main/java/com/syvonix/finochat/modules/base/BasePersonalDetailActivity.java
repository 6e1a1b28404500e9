/*
 * Lets a user replace their profile avatar and view it full screen. startAlbum opens a picture
 * chooser, and onActivityResult sends the chosen picture to startCrop for a square crop. The
 * cropped file is uploaded through the current session's media cache, and the returned content URI
 * is set as the user's avatar URL. Every outcome ends in onDone, which shows a toast and dismisses
 * the shared loading dialog. Subclasses fill in loadUserAvatar and loadDisplayName, which run on
 * each resume and after a successful update.
 */
package com.syvonix.finochat.modules.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.utility.views.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.listeners.MXMediaUploadListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.ResourceUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public class BasePersonalDetailActivity extends BaseActivity {

    private static final String LOG_TAG = "BasePersonalDetail";

    private static final int REQUEST_SELECT_PICTURE = 1;

    public static final float UPLOAD_AVATAR_ASPECT_RATIO = 1.0F;
    public static final int UPLOAD_AVATAR_SIZE = 800;


    /**
     * Built on first use rather than at construction, so getString is not called before the
     * activity has its resources; the same dialog instance is shown and dismissed throughout the
     * upload flow.
     */
    @NotNull
    private final Lazy loadingDialog$delegate = LazyKt.lazy(new Function0<LoadingDialog>() {
        @Override
        @NotNull
        public final LoadingDialog invoke() {
            String message = BasePersonalDetailActivity.this.getString(R.string.fc_is_updating_avatar);
            return new LoadingDialog(BasePersonalDetailActivity.this, message);
        }
    });

    @NotNull
    protected final LoadingDialog getLoadingDialog() {
        Lazy delegate = this.loadingDialog$delegate;
        return (LoadingDialog) delegate.getValue();
    }

    /**
     * Empty hook; subclasses override it to show the name, and onResume calls it.
     */
    public void loadDisplayName() {
    }

    /**
     * Empty hook; subclasses override it to refresh the avatar view, and it runs on resume and
     * after a successful avatar update.
     */
    public void loadUserAvatar() {
    }

    /**
     * Handles two request codes in turn: 1 from startAlbum yields a picture URI to crop, and
     * UCrop's crop request yields the cropped file to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results fall through to the crop-error check below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            // Same request code that startAlbum passes to startActivityForResult.
            case 1:
                Uri uri = data.getData();
                if (uri != null) {
                    this.startCrop(uri);
                } else {
                    Toast toast = Toast.makeText(this, "获取选中图片失败", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            // result of the UCrop activity
            case UCrop.REQUEST_CROP:
                // Opens the crop output as a stream with its MIME type; if it cannot be opened,
                // nothing is uploaded and the dialog is never shown.
                ResourceUtils.Resource resource = ResourceUtils.openResource(this, UCrop.getOutput(data), null);
                if (resource != null) {
                    // The dialog stays up until onDone dismisses it, so every path below must end
                    // in onDone.
                    this.getLoadingDialog().show();
                    ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                    MXSession session = sessionManager.getCurrentSession();
                    // With no logged-in session this throws, and the loading dialog stays on
                    // screen.
                    if (session == null) {
                        throw new NullPointerException();
                    }

                    MXMediaUploadListener uploadListener = new MXMediaUploadListener() {
                        @Override
                        public void onUploadError(@Nullable String uploadId, int serverResponseCode, @Nullable String serverErrorMessage) {
                            // Builds the message from code and text, e.g. 413 and "too large" give
                            // "413 : too large"; a null text still gives a non-empty "413 : null",
                            // so that string is shown rather than the generic error.
                            BasePersonalDetailActivity.this.onDone(serverResponseCode + " : " + serverErrorMessage);
                        }

                        @Override
                        public void onUploadComplete(@Nullable String uploadId, @Nullable String contentUri) {
                            // The session is looked up again when the callback runs instead of
                            // reusing the one captured above.
                            ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                            MXSession session = sessionManager.getCurrentSession();
                            if (session == null) {
                                throw new NullPointerException();
                            }

                            session.getMyUser().updateAvatarUrl(contentUri, new ApiCallback<Void>() {
                                @Override
                                public void onSuccess(@Nullable Void info) {
                                    BasePersonalDetailActivity activity = BasePersonalDetailActivity.this;
                                    // The success text goes through onDone too, so it is shown as
                                    // a toast and the dialog is dismissed.
                                    activity.onDone(activity.getString(R.string.fc_update_avatar_succeed));
                                    // onDone already posts its work to the UI thread; the reload
                                    // is posted separately because it touches views.
                                    BasePersonalDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            BasePersonalDetailActivity.this.loadUserAvatar();
                                        }
                                    });
                                }

                                @Override
                                public void onNetworkError(@NotNull Exception e) {
                                    BasePersonalDetailActivity.this.onDone(e.getLocalizedMessage());
                                }

                                @Override
                                public void onMatrixError(@NotNull MatrixError e) {
                                    BasePersonalDetailActivity.this.onDone(e.getLocalizedMessage());
                                }

                                @Override
                                public void onUnexpectedError(@NotNull Exception e) {
                                    BasePersonalDetailActivity.this.onDone(e.getLocalizedMessage());
                                }
                            });
                        }
                    };
                    // Only after this upload returns a content URI is the profile avatar URL
                    // changed.
                    session.getMediasCache().uploadContent(resource.mContentStream, null, resource.mMimeType, null, uploadListener);
                }
                break;
            }
        }
        // Checked apart from the RESULT_OK branch, because a failed crop returns RESULT_ERROR with
        // the error in the intent.
        if (resultCode == UCrop.RESULT_ERROR && data != null) {
            this.handleCropError(data);
        }

    }

    /**
     * Can be called from any thread because it posts to the UI thread. A null or empty message
     * falls back to the unknown-error string, and both branches dismiss the dialog.
     */
    protected final void onDone(@Nullable String errorMessage) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                boolean isEmpty = true;
                CharSequence text = errorMessage;
                if (text != null && text.length() != 0) {
                    isEmpty = false;
                }

                Toast toast;
                if (!isEmpty) {
                    toast = Toast.makeText(BasePersonalDetailActivity.this, errorMessage, Toast.LENGTH_LONG);
                    toast.show();
                    BasePersonalDetailActivity.this.getLoadingDialog().dismiss();
                } else {
                    toast = Toast.makeText(BasePersonalDetailActivity.this, BasePersonalDetailActivity.this.getString(R.string.fc_unknown_error), Toast.LENGTH_LONG);
                    toast.show();
                    BasePersonalDetailActivity.this.getLoadingDialog().dismiss();
                }

            }
        });
    }

    /**
     * Reloads both views each time the activity returns to the front, including after the chooser,
     * crop or viewer screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadUserAvatar();
        this.loadDisplayName();
    }

    /**
     * Logs the crop error and shows its message; if there is no error or no message, the
     * unknown-error string is shown instead.
     */
    private final void handleCropError(Intent result) {
        Throwable cropError = UCrop.getError(result);
        String message = null;
        if (cropError != null) {
            Log.Companion.e("BasePersonalDetail", "handleCropError: ", cropError);
            message = cropError.getMessage();
        }
        if (message == null) {
            message = this.getString(R.string.fc_unknown_error);
        }

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Uses GET_CONTENT with the openable category so the chosen URI can be read as a stream; the
     * result arrives in onActivityResult with code 1.
     */
    public final void startAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        this.startActivityForResult(Intent.createChooser(intent, "选择照片"), 1);
    }

    /**
     * Crops to a fixed 1:1 box and caps the output at 800x800, so a 3000x2000 photo becomes a
     * square scaled down to 800 pixels per side. The output goes to one fixed file in the cache
     * directory, and each crop overwrites it.
     */
    private final void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Quality 100 keeps the JPEG at full quality; only the size limit above makes it smaller.
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        // The preset 1:1 ratio, together with free-style cropping turned off and the bottom
        // controls hidden, keeps the user from changing the shape of the crop.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(this.getCacheDir(), "SyvoNix_Crop_Avatar.jpeg"))).withAspectRatio(1.0F, 1.0F).withMaxResultSize(800, 800).withOptions(options);
        uCrop.start(this);
    }

    /**
     * Resolves the current user's avatar URL through the avatar loader and opens it in
     * MediaViewerActivity, passing the tapped ImageView along; it throws if no session is active.
     */
    public final void showAvatar(@NotNull ImageView avatar) {
        IUserAvatarLoader loader = ImageLoaders.userAvatarLoader();
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            throw new NullPointerException();
        }

        String avatarUrl = loader.getUrl(session.getMyUserId());
        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (session == null) {
            throw new NullPointerException();
        }

        String userId = session.getMyUserId();
        // Empty strings fill the first two fields; the URL, the image/webp MIME type and the user
        // id are the values that come from this activity.
        MediaViewerData data = new MediaViewerData("", "", avatarUrl, "image/webp", null, null, null, null, null, null, userId, null, null, 7152, null);
        MediaViewerActivity.Companion.start(this, data, 1, avatar);
    }

    public static final BasePersonalDetailActivity.Companion Companion = new BasePersonalDetailActivity.Companion();

    /**
     * Has no members apart from a private constructor, and the Companion field holds its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
