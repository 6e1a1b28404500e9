/*
 * Holds a room avatar's image URL list, the bitmaps loaded for those positions and a default image
 * resource id. The URL list sets the count, capped at nine; bitmaps are stored by index and may be
 * absent.
 */
package com.syvonix.finochat.repository.image.loader.utils.roomavatar;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RoomBitmaps {

    public static final Companion Companion = new Companion();

    // 最多显示图片数
    private static final int MAXSIZE = 9;

    /**
     * Static, so put calls on every instance share one lock.
     */
    private static final Object LOCK = new Object();

    // 图片url
    @Nullable
    private List<String> mImageUrls;

    private SparseArray<Bitmap> mBitmaps;

    // 默认图片ResId
    private int mDefImageResId;

    public final boolean isImageUrlsEmpty() {
        List<String> urls = this.mImageUrls;
        return urls == null || urls.isEmpty();
    }

    public final int size() {
        List<String> urls = this.mImageUrls;
        if (urls != null) {
            // For example, twelve URLs report a size of nine.
            return urls.size() <= MAXSIZE ? urls.size() : MAXSIZE;
        } else {
            return 0;
        }
    }

    @Nullable
    public final Bitmap get(int index) {
        SparseArray<Bitmap> bitmaps = this.mBitmaps;
        // Null before any put or for an index never stored; reads do not take the lock.
        return bitmaps != null ? bitmaps.get(index) : null;
    }

    public final void put(int index, @Nullable Bitmap bitmap) {
        synchronized(LOCK) {
            // The array is created lazily under the lock, so concurrent first puts share one
            // array.
            if (mBitmaps == null) {
                mBitmaps = new SparseArray<>();
            }

            if (mBitmaps != null) {
                mBitmaps.put(index, bitmap);
            }
        }
    }

    public final void setMImageUrls(@Nullable List<String> list) {
        this.mImageUrls = list;
    }


    public final int getMDefImageResId() {
        return this.mDefImageResId;
    }

    public final void setMDefImageResId(int mDefImageResId) {
        this.mDefImageResId = mDefImageResId;
    }

    @Nullable
    public final List<String> getMImageUrls() {
        return this.mImageUrls;
    }

    public static final class Companion {

        private Companion() {
        }
    }

}
