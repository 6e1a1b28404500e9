// Stand-in for Bakumon's StatusLayoutManager (not on Maven Central): told of a click on the
// click view of the empty or the error layout.
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public interface OnStatusChildClickListener {
    void onEmptyChildClick(View view);

    void onErrorChildClick(View view);
}
