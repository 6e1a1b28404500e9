// Stand-in for qstumn's VerticalTabLayout (q.rorbin.verticaltablayout), which no registry serves:
// one tab: its title, coloured by whether it is checked.
package q.rorbin.verticaltablayout.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TabView extends FrameLayout implements ITabView {
    private final TextView text;
    private final TabTitle title;

    public TabView(Context context, TabTitle title) {
        super(context);
        this.title = title;
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(title.getContent());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setChecked(false);
    }

    @Override
    public TabTitle getTitle() {
        return title;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        text.setTextColor(title.getColor(checked));
    }
}
