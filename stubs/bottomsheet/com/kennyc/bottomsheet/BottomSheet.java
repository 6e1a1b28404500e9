// Stand-in for Kenny Campagna's BottomSheet library (com.kennyc:bottomsheet 1.x, not on Maven
// Central): the bottom sheet, a dialog at the bottom of the window with an optional title
// or custom view, and a list of menu items; a tap on an item goes to the listener
// and closes the sheet.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {
    /** The sheet was closed without a choice (back, outside tap or dismiss()). */
    public static final int DISMISS_EVENT_MANUAL = 0;
    /** The sheet was closed by a tap on a menu item. */
    public static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    private final List<MenuItem> items;
    private final BottomSheetListener listener;
    private final BaseAdapter adapter;
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    public BottomSheet(Context context) {
        this(context, new Builder(context));
    }

    private BottomSheet(Context context, Builder builder) {
        super(context, builder.style);
        items = builder.items;
        listener = builder.listener;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return visibleItems().size();
            }

            @Override
            public MenuItem getItem(int position) {
                return visibleItems().get(position);
            }

            @Override
            public long getItemId(int position) {
                return getItem(position).getItemId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView instanceof TextView ? (TextView) convertView : itemView(parent.getContext());
                MenuItem item = getItem(position);
                text.setText(item.getTitle());
                text.setEnabled(item.isEnabled());
                text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return text;
            }
        };
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content(context, builder));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        }
        setOnShowListener(dialog -> {
            if (listener != null) {
                listener.onSheetShown(this, null);
            }
        });
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onSheetDismissed(this, null, dismissEvent);
            }
        });
    }

    private List<MenuItem> visibleItems() {
        List<MenuItem> visible = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }

    private View content(Context context, Builder builder) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            TextView title = itemView(context);
            title.setText(builder.title);
            title.setTextColor(0xFF888888);
            root.addView(title);
        }
        if (builder.view != null) {
            root.addView(builder.view);
        }
        if (!items.isEmpty()) {
            AbsListView list;
            if (builder.grid) {
                GridView grid = new GridView(context);
                grid.setNumColumns(builder.columnCount);
                list = grid;
            } else {
                list = new ListView(context);
            }
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                MenuItem item = (MenuItem) adapter.getItem(position);
                if (!item.isEnabled()) {
                    return;
                }
                if (listener != null) {
                    listener.onSheetItemSelected(this, item, null);
                }
                dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                dismiss();
            });
            root.addView(list);
        }
        if (builder.negativeButton != null) {
            TextView cancel = itemView(context);
            cancel.setText(builder.negativeButton);
            cancel.setGravity(Gravity.CENTER);
            cancel.setOnClickListener(v -> dismiss());
            root.addView(cancel);
        }
        return root;
    }

    private static TextView itemView(Context context) {
        TextView text = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(0xFF222222);
        text.setCompoundDrawablePadding(padding);
        return text;
    }

    public static class Builder {
        private final Context context;
        private List<MenuItem> items = new ArrayList<>();
        private BottomSheetListener listener;
        private CharSequence title;
        private View view;
        private int style;
        private boolean grid;
        private int columnCount = 3;
        private CharSequence negativeButton;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addMenuItem(MenuItem item) {
            items.add(item);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setMenuItems(List<? extends MenuItem> menuItems) {
            // The sheet shows the caller's own list: entries it adds later show after a refresh.
            items = (List<MenuItem>) menuItems;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The dialog theme of the sheet. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /** Shows the items as a grid of setColumnCount columns instead of a list. */
        public Builder grid() {
            grid = true;
            return this;
        }

        public Builder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        /** A button under the items that closes the sheet without a choice. */
        public Builder setNegativeButton(CharSequence text) {
            negativeButton = text;
            return this;
        }

        /** Whether back and a tap outside close the sheet. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BottomSheet create() {
            BottomSheet sheet = new BottomSheet(context, this);
            sheet.setCancelable(cancelable);
            return sheet;
        }

        public BottomSheet show() {
            BottomSheet sheet = create();
            sheet.show();
            return sheet;
        }
    }
}
