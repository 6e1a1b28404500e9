package com.syvonix.finochat.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 * Pages count from 0, the first page the screen loads itself: onLoadMore gets 1, 2, ... with the
 * item count and the list. A page that adds nothing ends it (setHasMoreData(false)); resetState()
 * starts again from page 0.
 */
public class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;
    private final Function3<? super Integer, ? super Integer, ? super RecyclerView, Unit> onLoadMore;
    private final int visibleThreshold;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private boolean hasMoreData = true;
    private boolean enabled = true;

    public EndlessRecyclerViewScrollListener(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull Function3<? super Integer, ? super Integer, ? super RecyclerView, Unit> onLoadMore) {
        this(layoutManager, onLoadMore, 5);
    }

    public EndlessRecyclerViewScrollListener(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull Function3<? super Integer, ? super Integer, ? super RecyclerView, Unit> onLoadMore,
            int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.onLoadMore = onLoadMore;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        if (!enabled) return;
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // The list was replaced by a shorter one: count again from the first page.
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && hasMoreData && lastVisibleItemPosition() + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore.invoke(currentPage, totalItemCount, view);
        }
    }

    private int lastVisibleItemPosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int max = 0;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                max = Math.max(max, position);
            }
            return max;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return layoutManager.getItemCount() - 1;
    }

    /** A disabled listener asks for no further pages. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (hasMoreData) {
            return;
        }
        // Nothing more comes: the page asked for is done.
        loading = false;
    }

    /** Starts again from page 0, as after the first page was loaded anew. */
    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
        hasMoreData = true;
    }
}
