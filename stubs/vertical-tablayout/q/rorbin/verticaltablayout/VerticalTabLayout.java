// Stand-in for qstumn's VerticalTabLayout (q.rorbin.verticaltablayout), which no registry serves:
// a vertical, scrolling column of tabs from a TabAdapter. The first tab starts selected; a tap
// selects another and tells the listeners.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout strip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.VERTICAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabAdapter(TabAdapter adapter) {
        strip.removeAllViews();
        selected = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TabView tab = new TabView(getContext(), adapter.getTitle(i));
            if (adapter.getBackground(i) != 0) tab.setBackgroundResource(adapter.getBackground(i));
            tab.setChecked(i == 0);
            tab.setOnClickListener(v -> select(position));
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** The tab at this position, or null if there is none. */
    public TabView getTabAt(int position) {
        return (TabView) strip.getChildAt(position);
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    private void select(int position) {
        TabView tab = getTabAt(position);
        if (position == selected) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(tab, position);
            return;
        }
        getTabAt(selected).setChecked(false);
        tab.setChecked(true);
        selected = position;
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabSelected(tab, position);
    }
}
