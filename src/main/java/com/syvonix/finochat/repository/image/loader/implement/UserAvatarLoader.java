/*
 * Resolves user avatar URLs and loads avatars into ImageViews or, blocking, into Bitmaps through
 * Glide. Avatar URLs come from the current session's user store: a direct avatar URL is used as
 * is, otherwise a profile endpoint URL is built from BASE_URL, which reset() derives from the SDK
 * options. In the user-ID paths a stored avatar URL also becomes the Glide signature, so a changed
 * avatar gets a fresh cache key. Loads first pass the context through isValidContext and stop for
 * a destroyed Activity or a null context.
 */
package com.syvonix.finochat.repository.image.loader.implement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.syvonix.finochat.repository.image.loader.ImageOptions;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.User;

public class UserAvatarLoader implements IUserAvatarLoader {
    /**
     * Prefix for profile avatar URLs; set by reset() when the class loads and again on each later
     * reset() call.
     */
    private static String BASE_URL;

    static {
        reset();
    }

    /**
     * Call again after the SDK options change so later getUrl() results use the new server; an API
     * URL ending in '/' drops that slash before the prefix, "platform/apps/", the app type and
     * "/profiles/" are appended.
     */
    public static void reset() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();

        // Strip a trailing '/' from the API URL
        String apiURL = options.getApiURL();
        if (apiURL.endsWith("/")) {
            apiURL = apiURL.substring(0, apiURL.length() - 1);
        }

        BASE_URL = apiURL + options.getApiPrefix() + "platform/apps/" + options.getAppType() + "/profiles/";
    }

    @Override
    public Bitmap getBitmapSync(Context context, String url, int size) throws ExecutionException, InterruptedException {
        // Returns null rather than loading for a destroyed Activity or a null context.
        if (!isValidContext(context))
            return null;

        // submit().get() blocks until Glide finishes, so this must run off the main thread; the
        // result is decoded to size by size.
        return Glide.with(context).asBitmap()
                .load(url)
                .submit(size, size)
                .get();
    }

    /**
     * The image-loading methods treat a null result here as nothing to load.
     */
    public MXSession getSession() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession();
    }

    @Override
    public String getUrl(String userId) {
        // Defaults to size index 2, which gives the 800x800 variant.
        return getUrl(userId, 2);
    }

    @Override
    public String getUrl(String userId, int size) {
        User user = getSession().getDataHandler().getStore().getUser(userId);
        if (user == null || TextUtils.isEmpty(user.avatar_url) || user.avatar_url.startsWith("mxc://")) {
            // Size index 0 and 1 pick the smaller resolutions, anything else the largest
            String resolution;
            switch (size) {
                case 0:
                    resolution = "?width=100&height=100&method=scale";
                    break;
                case 1:
                    resolution = "?width=300&height=300&method=scale";
                    break;
                default:
                    resolution = "?width=800&height=800&method=scale";
            }

            // For example, size 1 gives BASE_URL + userId +
            // "/avatar?width=300&height=300&method=scale".
            return BASE_URL + userId + "/avatar" + resolution;
        } else {
            return user.avatar_url;
        }
    }

    @Override
    public Bitmap getUserBitmap(Context context, String userId, int size, boolean round) throws ExecutionException, InterruptedException {
        MXSession session = getSession();
        if (!isValidContext(context) || session == null) {
            return null;
        }

        User user = session.getDataHandler().getStore().getUser(userId);

        // When the user has a stored avatar URL it becomes the signature, so a new avatar is not
        // served from the old cache entry.
        RequestOptions options;
        if (round) {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = ImageOptions.userRoundAvatarOptions;
            } else {
                options = ImageOptions.userRoundAvatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        } else {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = ImageOptions.userAvatarOptions;
            } else {
                options = ImageOptions.userAvatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        }

        // Loaded from the caller's context and set as this request's error image.
        Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.def_avatar);

        return Glide.with(context).asBitmap()
                .load(getUrl(userId))
                .apply(options.error(defaultDrawable))
                .submit(size, size)
                .get();
    }

    @Override
    public boolean isValidContext(Context context) {
        // For other contexts only null is rejected; a null context fails the instanceof check and
        // ends up here.
        if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
        } else {
            return context != null;
        }
    }

    @Override
    public void loadByUrl(final Context context, String url, ImageView imageView) {
        // Both the check and the load use the ImageView's context; the context argument is not
        // read.
        if (isValidContext(imageView.getContext())) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(ImageOptions.userAvatarOptions)
                    .into(imageView);
        }
    }

    @Override
    public void loadByUrl(final Context context, String userId, String url, ImageView imageView) {
        if (!isValidContext(imageView.getContext())) {
            return;
        }

        MXSession session = getSession();
        if (session == null) {
            return;
        }

        User user = session.getDataHandler().getStore().getUser(userId);
        RequestOptions options;
        // The signature comes from the stored avatar URL, while the image itself loads from the
        // url argument.
        if (user == null ||TextUtils.isEmpty(user.avatar_url)) {
            options = ImageOptions.userAvatarOptions;
        } else {
            options = ImageOptions.userAvatarOptions.signature(new ObjectKey(user.avatar_url));
        }

        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    @Override
    public void loadByUserId(Context context, String userId, ImageView imageView) {
        loadByUserId(context, userId, imageView, false);
    }

    @Override
    public void loadByUserId(final Context context, String userId, ImageView imageView, boolean round) {
        if (!isValidContext(imageView.getContext())) {
            return;
        }

        MXSession session = getSession();
        if (session == null) {
            return;
        }

        User user = session.getDataHandler().getStore().getUser(userId);

        RequestOptions options;
        if (round) {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = ImageOptions.userRoundAvatarOptions;
            } else {
                // autoClone() makes signature() return a copy rather than changing the shared
                // round options.
                options = ImageOptions.userRoundAvatarOptions.autoClone().signature(new ObjectKey(user.avatar_url));
            }
        } else {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = ImageOptions.userAvatarOptions;
            } else {
                options = ImageOptions.userAvatarOptions.autoClone().signature(new ObjectKey(user.avatar_url));
            }
        }

        Glide.with(imageView.getContext())
                .load(getUrl(userId))
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadFile(Context context, File file, ImageView imageView, boolean round) {
        if (!isValidContext(imageView.getContext())) {
            return;
        }

        // Files use the room avatar options, so their placeholder is the group default image
        // rather than def_avatar.
        RequestOptions options = round ? ImageOptions.roomRoundAvatarOptions : ImageOptions.roomAvatarOptions;
        Glide.with(imageView.getContext())
                .load(file)
                .apply(options)
                .into(imageView);
    }

    @Override
    public <T> void loadObject(Context context, T object, ImageView imageView, boolean round) {
        if (!isValidContext(imageView.getContext())) {
            return;
        }

        // T is any model type Glide accepts, such as a Uri or a resource ID, and uses the same
        // room avatar options as loadFile.
        RequestOptions options = round ? ImageOptions.roomRoundAvatarOptions : ImageOptions.roomAvatarOptions;
        Glide.with(imageView.getContext())
                .load(object)
                .apply(options)
                .into(imageView);
    }
}
