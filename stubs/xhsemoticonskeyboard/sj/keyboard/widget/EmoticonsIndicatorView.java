// Stand-in for XhsEmoticonsKeyboard's EmoticonsIndicatorView (sj.keyboard, JitPack only, not on
// Maven Central): one dot per page of the current set, the current page's dot filled.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmoticonsIndicatorView extends LinearLayout {
    private static final int SELECTED = Color.parseColor("#FF555555");
    private static final int NORMAL = Color.parseColor("#FFCCCCCC");

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        if (!pageSetEntity.isShowIndicator()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        removeAllViews();
        int size = EmoticonsKeyboardUtils.dip2px(getContext(), 6);
        for (int i = 0; i < pageSetEntity.getPageCount(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            addView(dot, lp);
        }
        select(position);
    }

    public void playBy(int startPosition, int nextPosition, PageSetEntity pageSetEntity) {
        if (getChildCount() != pageSetEntity.getPageCount()) {
            playTo(nextPosition, pageSetEntity);
        } else {
            select(nextPosition);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? SELECTED : NORMAL);
            getChildAt(i).setSelected(i == position);
        }
    }
}
