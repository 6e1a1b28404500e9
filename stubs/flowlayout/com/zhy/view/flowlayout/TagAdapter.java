// Stand-in for hongyang's flow layout (com.zhy.view.flowlayout), which no registry serves:
// the tags of a TagFlowLayout, with the positions chosen as selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> preset = new HashSet<>();
    private Runnable onChanged;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Sets which positions show as selected when the tags are drawn, and redraws them. */
    public void setSelectedList(Collection<Integer> positions) {
        preset.clear();
        if (positions != null) preset.addAll(positions);
        notifyDataChanged();
    }

    /** Redraws the layout's tags from the data list as it is now. */
    public void notifyDataChanged() {
        if (onChanged != null) onChanged.run();
    }

    Set<Integer> preset() {
        return preset;
    }

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }
}
