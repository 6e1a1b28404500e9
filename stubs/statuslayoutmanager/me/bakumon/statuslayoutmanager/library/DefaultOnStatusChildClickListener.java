// Stand-in for Bakumon's StatusLayoutManager (not on Maven Central): a click listener that
// does nothing; callers override the clicks they care for.
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public class DefaultOnStatusChildClickListener implements OnStatusChildClickListener {
    @Override
    public void onEmptyChildClick(View view) {
    }

    @Override
    public void onErrorChildClick(View view) {
    }
}
