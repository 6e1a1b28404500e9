/*
 * Adapts Glide to the picker library's image-loading interface. Thumbnails, both plain and GIF,
 * are decoded as bitmaps and center-cropped to a square of the requested size. Full images load at
 * the given size with high priority, and only the full-image GIF path decodes an animated
 * drawable. Each call starts a new request bound to the given Context.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class MatisseGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // override(resize, resize) with centerCrop fills a square cell, cropping the longer side
        // instead of letting the image shrink to fit.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        requestBuilder
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Decoding as a bitmap means GIF thumbnails show a still frame, loaded exactly like
        // loadThumbnail.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        requestBuilder
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Without asBitmap or asGif, Glide picks the resource type itself; high priority lets this
        // request go before lower-priority pending requests such as thumbnails.
        Glide.with(context).load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif decodes a GifDrawable so the preview animates.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
        requestBuilder.load(uri);
        requestBuilder
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true tells the picker that loadGifImage can play animations, so GIF items are
        // sent to it.
        return true;
    }
}
