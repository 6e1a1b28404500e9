package com.syvonix.finochat.repository.image.loader;

import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdkcommon.R;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Shared request options, built once when this class is first used. Loaders derive per-call
 * options from these fields.
 */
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
        // The login timestamp is read only once, here. A later login leaves this ObjectKey
        // unchanged unless the field is rebuilt.
        userAvatarOptions = new RequestOptions()
                .e(R.drawable.def_avatar)
                .b(R.drawable.def_avatar)
                .a(new ObjectKey(Preferences.INSTANCE.getLoginTimestamp()))
                .a()
                .b();

        // This has the same avatar defaults and timestamp key as userAvatarOptions, but it starts
        // from RequestOptions.H() instead of a plain instance.
        userRoundAvatarOptions = RequestOptions.H()
                .e(R.drawable.def_avatar)
                .b(R.drawable.def_avatar)
                .a(new ObjectKey(Preferences.INSTANCE.getLoginTimestamp()));

        roomAvatarOptions = new RequestOptions()
                .e(R.drawable.sdk_group_ico_avatar_default)
                .b(R.drawable.sdk_group_ico_avatar_default)
                .b();

        roomRoundAvatarOptions = RequestOptions.H()
                .e(R.drawable.sdk_group_ico_avatar_default)
                .b(R.drawable.sdk_group_ico_avatar_default)
                .a();

        chatMsgOptions = new RequestOptions()
                .e(R.color.color_dadada)
                .b(R.drawable.loading_fail)
                .a(Priority.LOW)
                .b()
                .a();

        chatPreviewOptions = new RequestOptions()
                .a(50)
                .b(R.drawable.loading_fail)
                .a();

        urlThumbnailOptions = new RequestOptions()
                .e(R.drawable.def_url_image)
                .b(R.drawable.def_url_image);

        // Channels not yet joined share the channel default drawable in both the square and round
        // variants.
        unJoinedChannelAvatarOptions = new RequestOptions()
                .e(R.drawable.fc_default_channel_avatar)
                .b(R.drawable.fc_default_channel_avatar);

        unJoinedChannelRoundAvatarOptions = RequestOptions.H()
                .e(R.drawable.fc_default_channel_avatar)
                .b(R.drawable.fc_default_channel_avatar);
    }
}
