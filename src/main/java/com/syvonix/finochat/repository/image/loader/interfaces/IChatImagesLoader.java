/*
 * Declares the contract for loading chat images into ImageViews: regular and GIF message images,
 * each given a maximum width and height, preview images given both a url and a path, and plain url
 * images.
 */
package com.syvonix.finochat.repository.image.loader.interfaces;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface IChatImagesLoader {
    /**
     * 加载聊天窗口图片消息
     */
    void loadChatMsgImage(Context context, String src, ImageView view, int maxWidth, int maxHeight);

    /**
     * 加载聊天窗口Gif图片消息
     */
    void loadChatMsgGif(Context context, String src, ImageView view, int maxWidth, int maxHeight);

    /**
     * 加载聊天窗口预览图片消息
     */
    void loadChatPreviewImage(Context context, String url, String path, ImageView view);

    void loadChatPreviewImage(Context context, String url, String path, ImageView view, ProgressBar progressBar);

    /**
     * 加载网络图片数据
     */
    void loadUrlImage(Context context, String url, ImageView view);
}
