/*
 * Rejects GIF picks whose image bounds fall below a minimum width or height, or whose file is
 * larger than a byte limit. The picker calls filter for each item: a null result accepts the item,
 * and a non-null IncapableCause rejects it with a message.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.content.Context;
import android.graphics.Point;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items that the base class decides need no filtering, based on the types from
        // constraintTypes, pass without their bounds being read.
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // With limits 320, 320 and 5242880, a 300x400 GIF fails on width alone; the message shows
        // the minimum width and the byte limit converted to megabytes.
        if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
            return new IncapableCause(1, context.getString(R.string.error_gif, mMinWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(mMaxSize))));
        }
        return null;
    }
}
