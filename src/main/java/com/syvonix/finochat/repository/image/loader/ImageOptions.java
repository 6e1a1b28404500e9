/*
 * Builds the shared Glide request options for avatars, chat images, previews, link thumbnails and
 * unjoined-channel avatars once, in the static initializer. Each set pairs a placeholder and error
 * image with a crop style; loaders apply these fields directly or derive per-request copies from
 * them. Sets whose last call is autoClone() hand back a copy when a caller changes them, so the
 * shared instance keeps its settings.
 */
package com.syvonix.finochat.repository.image.loader;

import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdkcommon.R;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ImageOptions {
    public static RequestOptions userAvatarOptions;
    public static RequestOptions userRoundAvatarOptions;

    public static RequestOptions roomAvatarOptions;
    public static RequestOptions roomRoundAvatarOptions;

    public static RequestOptions chatMsgOptions;
    public static RequestOptions chatPreviewOptions;
    public static RequestOptions urlThumbnailOptions;

    public static RequestOptions unJoinedChannelAvatarOptions;

    public static RequestOptions unJoinedChannelRoundAvatarOptions;


    static {
        // The signature adds the login timestamp, read once when this class loads, to Glide's
        // cache key, so cached avatars stored under a different timestamp are not reused.
        userAvatarOptions = new RequestOptions()
                .placeholder(R.drawable.def_avatar)
                .error(R.drawable.def_avatar)
                .signature(new ObjectKey(Preferences.INSTANCE.getLoginTimestamp()))
                .autoClone()
                .centerCrop();

        // This has the same avatar defaults and timestamp key as userAvatarOptions, but it starts
        // from RequestOptions.circleCropTransform() instead of a plain instance.
        userRoundAvatarOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.def_avatar)
                .error(R.drawable.def_avatar)
                .signature(new ObjectKey(Preferences.INSTANCE.getLoginTimestamp()));

        roomAvatarOptions = new RequestOptions()
                .placeholder(R.drawable.sdk_group_ico_avatar_default)
                .error(R.drawable.sdk_group_ico_avatar_default)
                .centerCrop();

        // Unlike roomAvatarOptions, this ends with autoClone(), so changes made by callers go to a
        // copy.
        roomRoundAvatarOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.sdk_group_ico_avatar_default)
                .error(R.drawable.sdk_group_ico_avatar_default)
                .autoClone();

        // A light grey placeholder shows while loading, and LOW priority lets normal-priority
        // requests go first.
        chatMsgOptions = new RequestOptions()
                .placeholder(R.color.color_dadada)
                .error(R.drawable.loading_fail)
                .priority(Priority.LOW)
                .centerCrop()
                .autoClone();

        // No placeholder or crop is set, so the ImageView's own scale type decides the fit;
        // encodeQuality(50) lowers the quality Glide uses when encoding the bitmap.
        chatPreviewOptions = new RequestOptions()
                .encodeQuality(50)
                .error(R.drawable.loading_fail)
                .autoClone();

        urlThumbnailOptions = new RequestOptions()
                .placeholder(R.drawable.def_url_image)
                .error(R.drawable.def_url_image);

        unJoinedChannelAvatarOptions = new RequestOptions()
                .placeholder(R.drawable.fc_default_channel_avatar)
                .error(R.drawable.fc_default_channel_avatar);

        unJoinedChannelRoundAvatarOptions = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.fc_default_channel_avatar)
                .error(R.drawable.fc_default_channel_avatar);
    }
}
