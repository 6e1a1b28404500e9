package com.syvonix.finochat.repository.image.loader.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Avatar loader contract. getBitmapSync and getUserBitmap return a Bitmap directly and report a
 * failed or interrupted load as checked exceptions, so callers must handle both.
 */
public interface IUserAvatarLoader {
    /**
     * 加载用户头像
     * @param context 上下文
     * @param userId 用户id
     * @param view 需要显示的view
     */
    void loadByUserId(Context context, String userId, ImageView view);

    /**
     * 加载用户头像
     * @param context 上下文
     * @param userId 用户id
     * @param view 需要显示的view
     * @param asRound 是否需要圆形显示
     */
    void loadByUserId(Context context, String userId, ImageView view, boolean asRound);

    /**
     * 加载用户头像
     * @param context 上下文
     * @param url 用户的url
     * @param view 需要显示的view
     */
    void loadByUrl(Context context, String url, ImageView view);
    /**
     * Deprecated; this overload takes the size as a String, while getUrl takes it as an int.
     */
    @Deprecated
    void loadByUrl(Context context, String url, String size, ImageView view);

    /**
     * 加载文件头像
     * @param context 上下文
     * @param file 文件
     * @param view 需要显示的view
     */
    void loadFile(Context context, File file, ImageView view,
                        boolean asRound);

    /**
     * 同步获取图片
     *
     * @param context     上下文
     * @param userId      用户id
     * @param radius      圆角尺寸
     */
    Bitmap getBitmapSync(Context context, String userId,
                         int radius) throws ExecutionException, InterruptedException;

    <T> void loadObject(Context context, T model, ImageView view, boolean asRound);
    /**
     * 同步获取头像
     * @param context 上下文
     * @param userId 用户id
     * @param size 尺寸
     * @param asRound 是否圆形显示
     */
    Bitmap getUserBitmap(Context context, String userId, int size,
                         boolean asRound) throws ExecutionException, InterruptedException;

    /**
     * 获取url
     */
    String getUrl(String userId);
    String getUrl(String userId, int size);

    /**
     * Lets callers check a Context before starting a load; what counts as valid is left to the
     * implementation.
     */
    boolean isValidContext(Context context);
}
