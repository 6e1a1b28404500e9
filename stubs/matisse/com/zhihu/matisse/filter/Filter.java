// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): a rule
// that may refuse an item of the media types it constrains.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    public static final int K = 1024;

    protected abstract Set<MimeType> constraintTypes();

    /** Null when the item passes, else why it may not be chosen. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item is of a type this filter constrains. */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.getMimeTypeName().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
