// Stand-in for XhsEmoticonsKeyboard's AutoHeightLayout (sj.keyboard, JitPack only, not on Maven
// Central): watches the window's visible frame and reports the soft keyboard and the virtual
// navigation bar coming and going, so a subclass can size its panels to the keyboard.
package sj.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public abstract class AutoHeightLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    protected final Context mContext;
    protected int mScreenHeight;
    protected int mMaxParentHeight;
    protected int mSoftKeyboardHeight;
    protected boolean mIsSoftKeyboardPop;
    protected boolean mIsVirtualNavBarPop;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        mSoftKeyboardHeight = EmoticonsKeyboardUtils.getDefKeyboardHeight(context);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** The part of the screen the window doesn't show: a gap as tall as the nav bar is the nav bar. */
    @Override
    public void onGlobalLayout() {
        if (!(mContext instanceof Activity)) return;
        Rect r = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (r.bottom <= 0) return;
        int hidden = mScreenHeight - r.bottom;
        int navBar = getVirtualNavBarHeight();
        boolean navBarPop = hidden > 0 && hidden <= navBar;
        if (navBarPop != mIsVirtualNavBarPop) {
            mIsVirtualNavBarPop = navBarPop;
            if (navBarPop) onVirtualNavBarPopped(hidden); else onVirtualNavBarClosed();
        }
        int keyboard = hidden > navBar ? hidden - (mIsVirtualNavBarPop ? navBar : 0) : 0;
        if (keyboard > 0) {
            if (!mIsSoftKeyboardPop || keyboard != mSoftKeyboardHeight) {
                mIsSoftKeyboardPop = true;
                onSoftKeyboardPopped(keyboard);
            }
        } else if (mIsSoftKeyboardPop) {
            mIsSoftKeyboardPop = false;
            onSoftKeyboardClosed();
        }
    }

    public boolean isSoftKeyboardPopped() { return mIsSoftKeyboardPop; }

    /** Keeps the height seen, for getDefKeyboardHeight, and hands it on. */
    public void onSoftKeyboardPopped(int height) {
        if (height != mSoftKeyboardHeight) {
            mSoftKeyboardHeight = height;
            EmoticonsKeyboardUtils.setDefKeyboardHeight(mContext, height);
            onSoftKeyboardHeightChanged(height);
        }
    }

    public void onSoftKeyboardClosed() {
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void onVirtualNavBarPopped(int height) {
    }

    public void onVirtualNavBarClosed() {
    }

    public void updateMaxParentHeight(int maxParentHeight) {
        mMaxParentHeight = maxParentHeight;
    }

    public int getStatusBarHeight() { return dimen("status_bar_height"); }

    public int getVirtualNavBarHeight() { return dimen("navigation_bar_height"); }

    private int dimen(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxParentHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(MeasureSpec.getSize(heightMeasureSpec), mMaxParentHeight), MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
