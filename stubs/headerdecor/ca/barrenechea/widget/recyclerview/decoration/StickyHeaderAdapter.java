// Stand-in for eowise header-decor's StickyHeaderAdapter (ca.barrenechea.header-decor, not on
// Maven Central): the adapter a sticky-header decoration asks for header ids and header views.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewHolder, int position);
}
