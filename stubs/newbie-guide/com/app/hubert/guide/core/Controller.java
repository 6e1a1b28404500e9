// Stand-in for huburt's NewbieGuide (com.app.hubert.guide), which no registry serves: shows a
// guide once per label over the activity, a dimmed layer with its page's highlights cut out and
// their guide layouts beside them. A tap runs the tapped highlight's listener and turns the page;
// after the last page the guide is removed.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

public class Controller {
    private final Builder builder;
    private final SharedPreferences shown;
    private GuideLayout layout;
    private int page;

    Controller(Builder builder) {
        this.builder = builder;
        this.shown = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    /** Shows the guide unless one with this label was shown before. */
    public void show() {
        if (layout != null || builder.pages.isEmpty() || shown.getBoolean(builder.label, false)) return;
        shown.edit().putBoolean(builder.label, true).apply();
        page = 0;
        layout = new GuideLayout(builder.activity);
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(layout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.showPage(builder.pages.get(0));
        if (builder.listener != null) builder.listener.onShowed(this);
    }

    public void remove() {
        if (layout == null) return;
        ((ViewGroup) layout.getParent()).removeView(layout);
        layout = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }

    private void onTap(float x, float y) {
        for (GuidePage.Area area : builder.pages.get(page).areas) {
            if (area.rect.contains(x, y) && area.options != null && area.options.onClickListener != null) {
                area.options.onClickListener.onClick(layout);
            }
        }
        if (layout == null) return;
        if (++page < builder.pages.size()) layout.showPage(builder.pages.get(page));
        else remove();
    }

    @SuppressLint("ViewConstructor")
    private final class GuideLayout extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private GuidePage current;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void showPage(GuidePage guidePage) {
            current = guidePage;
            removeAllViews();
            for (GuidePage.Area area : guidePage.areas) {
                RelativeGuide guide = area.options == null ? null : area.options.relativeGuide;
                if (guide == null) continue;
                View view = View.inflate(getContext(), guide.layout, null);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = (int) area.rect.left;
                lp.topMargin = (int) area.rect.top;
                switch (guide.gravity) {
                    case Gravity.LEFT: lp.leftMargin = (int) area.rect.left - guide.padding - view.getMeasuredWidth(); break;
                    case Gravity.RIGHT: lp.leftMargin = (int) area.rect.right + guide.padding; break;
                    case Gravity.TOP: lp.topMargin = (int) area.rect.top - guide.padding - view.getMeasuredHeight(); break;
                    case Gravity.BOTTOM: lp.topMargin = (int) area.rect.bottom + guide.padding; break;
                    default: break;
                }
                addView(view, lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(0xb2, 0, 0, 0));
            if (current != null) {
                for (GuidePage.Area area : current.areas) {
                    RectF r = area.rect;
                    if (area.shape == HighLight.Shape.CIRCLE) {
                        canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2 + area.round, clear);
                    } else {
                        canvas.drawRoundRect(r, area.round, area.round, clear);
                    }
                }
            }
            canvas.restoreToCount(saved);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int[] at = new int[2];
                getLocationInWindow(at);
                onTap(event.getX() + at[0], event.getY() + at[1]);
            }
            return true;
        }
    }
}
