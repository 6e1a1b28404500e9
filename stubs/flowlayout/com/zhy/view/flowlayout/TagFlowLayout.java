// Stand-in for hongyang's flow layout (com.zhy.view.flowlayout), which no registry serves:
// a flow layout of its adapter's tags; a click toggles the tag's selection, then tells the listener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnChanged(this::fill);
        fill();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preset());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(tag);
            boolean isSelected = selected.contains(i);
            tag.setSelected(isSelected);
            if (isSelected) adapter.onSelected(i, tag);
            tag.setOnClickListener(v -> {
                boolean select = !selected.contains(position);
                if (select) selected.add(position);
                else selected.remove(position);
                v.setSelected(select);
                if (select) adapter.onSelected(position, v);
                else adapter.unSelected(position, v);
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, this);
            });
        }
    }
}
