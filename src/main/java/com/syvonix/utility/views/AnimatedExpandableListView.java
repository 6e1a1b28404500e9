package com.syvonix.utility.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ExpandableListView whose groups can open and close with their children fading and sliding
 * in or out. Its adapter is an AnimatedExpandableListAdapter, which names the children through
 * getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long DURATION = 200L;

    @Nullable
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(@NotNull Context context) {
        super(context);
    }

    public AnimatedExpandableListView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /** Opens [groupPosition]; its children come in as they are laid out. */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter != null) {
            adapter.expanding.add(groupPosition);
        }
        return expandGroup(groupPosition);
    }

    /** Closes [groupPosition] once its shown children have gone out. */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        int flatGroup = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        int animated = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int flat = getFirstVisiblePosition() + i;
            long packed = getExpandableListPosition(flat);
            if (flat > flatGroup && getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                getChildAt(i).animate().alpha(0f).translationY(-getChildAt(i).getHeight() / 2f)
                        .setDuration(DURATION).start();
                animated++;
            }
        }
        if (animated == 0) {
            return collapseGroup(groupPosition);
        }
        postDelayed(() -> collapseGroup(groupPosition), DURATION);
        return true;
    }

    /** An adapter of an AnimatedExpandableListView: children are given through the "real" methods. */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups opened with animation whose children have not come in yet. */
        final Set<Integer> expanding = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled view may still carry a running or finished animation.
            view.animate().cancel();
            if (expanding.contains(groupPosition)) {
                view.setAlpha(0f);
                view.setTranslationY(-view.getResources().getDisplayMetrics().density * 16);
                view.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
                if (isLastChild) {
                    expanding.remove(groupPosition);
                }
            } else {
                view.setAlpha(1f);
                view.setTranslationY(0f);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
