/*
 * Derives a cache file path for a room avatar from a prefix and the room's image URLs, then
 * exposes that path as a File and writes bitmaps to it. The path is fixed at construction, so
 * changing the URL list later does not move the file.
 */
package com.syvonix.finochat.repository.image.loader.utils.roomavatar;

import android.graphics.Bitmap;

import com.syvonix.finochat.repository.Constants;
import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.finochat.utils.MD5Utils;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RoomBitmapCache {

    @NotNull
    private final String mCacheId;
    @NotNull
    private final RoomBitmaps mBitmaps;

    private static final String File_FORMAT_WEBP = ".webp";

    public static final Companion Companion = new Companion();

    public RoomBitmapCache(@NotNull String cacheIdPrefix, @NotNull RoomBitmaps mBitmaps) {
        // Must run before buildCacheId, which reads mBitmaps.
        this.mBitmaps = mBitmaps;
        mCacheId = buildCacheId(cacheIdPrefix);
    }

    /**
     * Example: prefix "r" with URLs a and b gives "r_0a_1b", which is MD5-hashed and placed in the
     * room avatar directory with a .webp suffix; only the first nine URLs count because size()
     * caps there.
     */
    private final String buildCacheId(String cacheIdPrefix) {

        final int size = mBitmaps.size();

        final StringBuilder cacheId = new StringBuilder(cacheIdPrefix);
        for (int i = 0; i < size; i++) {
            cacheId.append("_").append(i);
            List<String> urls = mBitmaps.getMImageUrls();
            cacheId.append(urls != null ? urls.get(i) : null);
        }

        return Constants.INSTANCE.getSDK_DIRECTORY_ROOM_AVATAR() + File.separator
                + MD5Utils.getMD5String(cacheId.toString()) + File_FORMAT_WEBP;
    }

    @NotNull
    public final String getCacheId() {
        return mCacheId;
    }

    @NotNull
    public final File getFile() {
        return new File(mCacheId);
    }

    @NotNull
    public final File saveFile(@NotNull Bitmap bitmap) {
        File file = new File(mCacheId);
        FileUtils.saveBitmap(file, bitmap);
        return file;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
