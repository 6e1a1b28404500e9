// Stand-in for Bakumon's StatusLayoutManager (me.bakumon:statuslayoutmanager, JitPack only, not
// on Maven Central): only the members the app calls. It swaps a content view in its parent for a
// loading, an empty or an error layout, and back; a click on the empty or error layout's
// click view goes to the listener.
package me.bakumon.statuslayoutmanager.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class StatusLayoutManager {
    private final View contentLayout;
    private final int emptyLayoutId;
    private final int errorLayoutId;
    private final int emptyClickViewId;
    private final int errorClickViewId;
    private final int backgroundColor;
    private final boolean hasBackgroundColor;
    private final OnStatusChildClickListener listener;
    private View emptyLayout;
    private View errorLayout;
    private View loadingLayout;
    private View shown;
    private boolean emptyPrepared;
    private boolean errorPrepared;

    private StatusLayoutManager(Builder builder) {
        contentLayout = builder.contentLayout;
        emptyLayoutId = builder.emptyLayoutId;
        emptyLayout = builder.emptyLayout;
        errorLayoutId = builder.errorLayoutId;
        errorLayout = builder.errorLayout;
        emptyClickViewId = builder.emptyClickViewId;
        errorClickViewId = builder.errorClickViewId;
        backgroundColor = builder.backgroundColor;
        hasBackgroundColor = builder.hasBackgroundColor;
        listener = builder.listener;
        shown = contentLayout;
    }

    public View getEmptyLayout() {
        if (emptyLayout == null) {
            emptyLayout = inflate(emptyLayoutId);
        }
        if (!emptyPrepared) {
            emptyPrepared = true;
            prepare(emptyLayout, emptyClickViewId, true);
        }
        return emptyLayout;
    }

    public View getErrorLayout() {
        if (errorLayout == null) {
            errorLayout = inflate(errorLayoutId);
        }
        if (!errorPrepared) {
            errorPrepared = true;
            prepare(errorLayout, errorClickViewId, false);
        }
        return errorLayout;
    }

    public void showLoadingLayout() {
        if (loadingLayout == null) {
            loadingLayout = new ProgressBar(contentLayout.getContext());
            if (hasBackgroundColor) {
                loadingLayout.setBackgroundColor(backgroundColor);
            }
        }
        show(loadingLayout);
    }

    public void showEmptyLayout() {
        show(getEmptyLayout());
    }

    public void showErrorLayout() {
        show(getErrorLayout());
    }

    public void showSuccessLayout() {
        show(contentLayout);
    }

    private View inflate(int layoutId) {
        return layoutId != 0
                ? LayoutInflater.from(contentLayout.getContext()).inflate(layoutId, null)
                : new View(contentLayout.getContext());
    }

    /** Colours the layout and hands a click on its click view to the listener. */
    private void prepare(View layout, int clickViewId, boolean empty) {
        if (hasBackgroundColor) {
            layout.setBackgroundColor(backgroundColor);
        }
        View clickView = clickViewId != 0 ? layout.findViewById(clickViewId) : null;
        if (clickView != null && listener != null) {
            clickView.setOnClickListener(v -> {
                if (empty) {
                    listener.onEmptyChildClick(v);
                } else {
                    listener.onErrorChildClick(v);
                }
            });
        }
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
        private int errorLayoutId;
        private View errorLayout;
        private int emptyClickViewId;
        private int errorClickViewId;
        private int backgroundColor;
        private boolean hasBackgroundColor;
        private OnStatusChildClickListener listener;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setDefaultLayoutsBackgroundColor(int color) {
            this.backgroundColor = color;
            this.hasBackgroundColor = true;
            return this;
        }

        public Builder setEmptyClickViewID(int id) {
            this.emptyClickViewId = id;
            return this;
        }

        public Builder setEmptyLayout(int emptyLayoutId) {
            this.emptyLayoutId = emptyLayoutId;
            return this;
        }

        public Builder setEmptyLayout(View emptyLayout) {
            this.emptyLayout = emptyLayout;
            return this;
        }

        public Builder setErrorClickViewID(int id) {
            this.errorClickViewId = id;
            return this;
        }

        public Builder setErrorLayout(int errorLayoutId) {
            this.errorLayoutId = errorLayoutId;
            return this;
        }

        public Builder setOnStatusChildClickListener(OnStatusChildClickListener listener) {
            this.listener = listener;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
