// Stand-in for Bakumon's StatusLayoutManager (me.bakumon:statuslayoutmanager, JitPack only, not
// on Maven Central): only the members the app calls. It swaps a content view in its parent for a
// loading or an empty layout, and back.
package me.bakumon.statuslayoutmanager.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class StatusLayoutManager {
    private final View contentLayout;
    private final int emptyLayoutId;
    private View emptyLayout;
    private View loadingLayout;
    private View shown;

    private StatusLayoutManager(Builder builder) {
        contentLayout = builder.contentLayout;
        emptyLayoutId = builder.emptyLayoutId;
        emptyLayout = builder.emptyLayout;
        shown = contentLayout;
    }

    public void showLoadingLayout() {
        if (loadingLayout == null) {
            loadingLayout = new ProgressBar(contentLayout.getContext());
        }
        show(loadingLayout);
    }

    public void showEmptyLayout() {
        if (emptyLayout == null) {
            emptyLayout = emptyLayoutId != 0
                    ? LayoutInflater.from(contentLayout.getContext()).inflate(emptyLayoutId, null)
                    : new View(contentLayout.getContext());
        }
        show(emptyLayout);
    }

    public void showSuccessLayout() {
        show(contentLayout);
    }

    /** Puts the view where the one shown now stands, with the same layout parameters. */
    private void show(View view) {
        if (view == shown) {
            return;
        }
        ViewGroup parent = (ViewGroup) shown.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(shown);
            ViewGroup.LayoutParams params = shown.getLayoutParams();
            parent.removeViewAt(index);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            parent.addView(view, index, params);
        }
        shown = view;
    }

    public static class Builder {
        private final View contentLayout;
        private int emptyLayoutId;
        private View emptyLayout;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setEmptyLayout(int emptyLayoutId) {
            this.emptyLayoutId = emptyLayoutId;
            return this;
        }

        public Builder setEmptyLayout(View emptyLayout) {
            this.emptyLayout = emptyLayout;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
