package com.syvonix.finochat.repository.image.loader.implement;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syvonix.finochat.repository.image.loader.ImageOptions;
import com.syvonix.finochat.repository.image.loader.interfaces.IChatImagesLoader;

public class ChatImagesLoader implements IChatImagesLoader {
    /**
     * One cross-fade transition object, reused by every bitmap load here.
     */
    private static BitmapTransitionOptions mOptions = BitmapTransitionOptions.withCrossFade();

    @Override
    public void loadChatMsgGif(final Context context, String url, ImageView imageView, int w, int h) {
        // chatMsgOptions ends with autoClone(), so override(w, h) returns a copy and the shared
        // options keep no size.
        RequestOptions options = ImageOptions.chatMsgOptions.override(w, h);
        // A null URL also takes the GlideUriCache branch, because the null check short-circuits
        // before startsWith is called.
        Object targetUrl = url == null || !url.startsWith("file://") ? new GlideUriCache(url, true, null, w, h) : url;

        Glide.with(context).asGif()
                .load(targetUrl)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadChatMsgImage(final Context context, String url, ImageView imageView, int w, int h) {
        RequestOptions options = ImageOptions.chatMsgOptions.override(w, h);
        Object targetUrl = url == null || !url.startsWith("file://") ? new GlideUriCache(url, true, null, w, h) : url;

        Glide.with(context).asBitmap()
                .load(targetUrl)
                .apply(options)
                .transition(mOptions)
                .into(imageView);
    }

    @Override
    public void loadChatPreviewImage(final Context context, String url, String thumbnailUrl, ImageView imageView) {
        loadChatPreviewImage(context, url, thumbnailUrl, imageView, null);
    }

    @Override
    public void loadChatPreviewImage(final Context context, String url, String thumbnailUrl, ImageView imageView, final ProgressBar progressBar) {
        // Shown before the request starts; both listener callbacks hide it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        RequestBuilder<Bitmap> m = Glide.with(context).asBitmap()
                .load(new GlideUriCache(url, true, null))
                .apply(ImageOptions.chatPreviewOptions);

        m.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Returning false lets Glide still put the error image on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Returning false lets Glide set the bitmap and run the transition as usual.
                return false;
            }
        });
        m.transition(mOptions);

        if (thumbnailUrl != null) {
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so with a thumbnail the full
            // image is decoded at original size while the thumbnailUrl image shows first.
            m = m.apply(ImageOptions.chatPreviewOptions.override(Integer.MIN_VALUE));
            m.thumbnail(Glide.with(context).asBitmap().load(thumbnailUrl));
        }

        m.into(imageView);
    }

    @Override
    public void loadUrlImage(Context context, String url, ImageView imageView) {
        // The raw URL goes straight to Glide, with the link placeholder used for both loading and
        // errors.
        Glide.with(context)
                .load(url)
                .apply(ImageOptions.urlThumbnailOptions)
                .into(imageView);
    }
}
