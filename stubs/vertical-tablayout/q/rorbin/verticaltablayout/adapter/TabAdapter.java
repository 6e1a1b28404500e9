// Stand-in for qstumn's VerticalTabLayout (q.rorbin.verticaltablayout), which no registry serves:
// what the tab layout shows in each tab.
package q.rorbin.verticaltablayout.adapter;

import q.rorbin.verticaltablayout.widget.ITabView;

public interface TabAdapter {
    int getCount();

    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    /** A background drawable resource, or 0 for none. */
    int getBackground(int position);
}
