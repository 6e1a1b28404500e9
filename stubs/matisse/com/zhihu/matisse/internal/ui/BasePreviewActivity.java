// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): the
// preview screen's result extra telling whether the originals were asked for. The stand-in
// opens no preview screen of its own (the system picker is used), so only the key is here.
package com.zhihu.matisse.internal.ui;

public final class BasePreviewActivity {
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    private BasePreviewActivity() {
    }
}
