package com.syvonix.finochat.services;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Interface for wx share
 */
public interface IWxShareManager {

    /**
     * wx share text
     * @param context context
     * @param text text
     * @param scene scene
     */
    void shareText(Context context, String text, int scene);

    /**
     * wx share image
     *
     * @param context context
     * @param bitmap bitmap
     * @param scene scene
     */
    void shareImage(Context context, Bitmap bitmap, int scene);

    /**
     * wx share music
     *
     * @param context context
     * @param url url
     * @param title title
     * @param description description
     * @param thumb thumbnail bitmap
     * @param scene scene
     */
    void shareMusic(Context context, String url, String title, String description, Bitmap thumb, int scene);

    /**
     * wx share video
     *
     * @param context context
     * @param url url
     * @param title title
     * @param description description
     * @param thumb thumbnail bitmap
     * @param scene scene
     */
    void shareVideo(Context context, String url, String title, String description, Bitmap thumb, int scene);

    /**
     * wx share url
     *
     * @param context context
     * @param url url
     * @param title title
     * @param description description
     * @param thumb thumbnail bitmap
     * @param scene scene
     */
    void shareUrl(Context context, String url, String title, String description, Bitmap thumb, int scene);

    /**
     * wx share miniprogram
     *
     * @param context context
     * @param webpageUrl webpageUrl
     * @param path 小程序页面路径
     * @param title title
     * @param description description
     * @param thumb thumbnail bitmap
     * @param userName userName
     */
    void shareMiniProgram(Context context, String webpageUrl, String path, String title, String description, Bitmap thumb, String userName);
}
