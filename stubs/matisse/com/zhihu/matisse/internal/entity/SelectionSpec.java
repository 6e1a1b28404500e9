// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): the
// options of the selection being made, one at a time.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public int themeId;
    public boolean countable;
    public boolean showSingleMediaType;
    public int maxSelectable;
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public List<Filter> filters;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean originalable;
    public int originalMaxSize;
    public boolean hasInited;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    public static SelectionSpec getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        mimeTypeSet = null;
        themeId = 0;
        countable = false;
        showSingleMediaType = false;
        maxSelectable = 1;
        maxImageSelectable = 0;
        maxVideoSelectable = 0;
        filters = null;
        gridExpectedSize = 0;
        orientation = -1;
        thumbnailScale = 0.5f;
        imageEngine = null;
        originalable = false;
        originalMaxSize = Integer.MAX_VALUE;
        hasInited = true;
    }
}
