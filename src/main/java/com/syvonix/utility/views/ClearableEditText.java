/*
 * Edit text with an optional search icon at the start and a clear icon at the end; tapping the
 * clear icon empties the text. It listens to its own focus and text changes to show the clear icon
 * only while text is present, and on focus change only while focused, unless turned off by
 * setClearIconEnable. Each icon change rebuilds all four compound drawables, keeping the top and
 * bottom ones.
 */
package com.syvonix.utility.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.syvonix.utility.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 自定义的EditText,提供两个功能:1.右侧的删除按钮,2:左侧的搜索镜图标
 * </p>
 */
public final class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    // 删除按钮的引用
    private Drawable mClearDrawable;

    // 搜索图标
    private Drawable mSearchDrawable;

    /**
     * When false the clear icon stays hidden whatever the focus or text.
     */
    private boolean mClearIconEnabled = true;
    /**
     * View visibility codes from attributes; only View.VISIBLE shows an icon.
     */
    private int mDrawableStartVisible;
    private int mDrawableEndVisible;

    public ClearableEditText(@NotNull Context context) {
        this(context, null);
    }

    public ClearableEditText(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * Prefers icons set in XML, falls back to bundled ones, then shows each only if its attribute
     * is VISIBLE, both defaulting to GONE.
     */
    private void init(Context context, AttributeSet attr, int defStyleAttr) {
        // 获取EditText的DrawableLeft,如果没有设置则使用默认的图片,
        // 获取图片的顺序是左上右下（0,1,2,3,）
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft == null) {
            mSearchDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fc_util_ic_search, null);
        } else {
            mSearchDrawable = drawableLeft;
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
        // intrinsic size; a drawable with empty bounds would draw nothing.
        mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(),
                mSearchDrawable.getIntrinsicHeight());

        // 获取EditText的DrawableRight,如果没有设置则使用默认的图片,
        // 获取图片的顺序是左上右下（0,1,2,3,）
        Drawable drawableRight = getCompoundDrawables()[2];
        if (drawableRight == null) {
            mClearDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fc_util_ic_backspace, null);
        } else {
            mClearDrawable = drawableRight;
        }

        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());

        TypedArray ta = context.getTheme().obtainStyledAttributes(attr, R.styleable.ClearableEditText, defStyleAttr, 0);
        mDrawableStartVisible = ta.getInteger(R.styleable.ClearableEditText_drawableStartVisible, View.GONE);
        mDrawableEndVisible = ta.getInteger(R.styleable.ClearableEditText_drawableEndVisible, View.GONE);
        ta.recycle();

        setCompoundDrawables(mDrawableStartVisible == View.VISIBLE ? mSearchDrawable : null,
                getCompoundDrawables()[1],
                mDrawableEndVisible == View.VISIBLE ? mClearDrawable : null,
                getCompoundDrawables()[3]);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public final void setClearIconEnable(boolean enable) {
        this.mClearIconEnabled = enable;
        if (!enable) {
            setClearIconVisible(false);
        }
    }

    /**
     * The recorded state lets later start-icon updates keep the clear icon as it is.
     */
    public final void setClearIconVisible(boolean visible) {
        this.mDrawableEndVisible = visible ? View.VISIBLE : View.GONE;
        setCompoundDrawables(mDrawableStartVisible == View.VISIBLE ? mSearchDrawable : null,
                getCompoundDrawables()[1],
                visible ? mClearDrawable : null,
                getCompoundDrawables()[3]);
    }

    private void setSearchIconVisible(boolean visible) {
        this.mDrawableStartVisible = visible ? View.VISIBLE : View.GONE;
        setCompoundDrawables(visible ? mSearchDrawable : null,
                getCompoundDrawables()[1],
                mDrawableEndVisible == View.VISIBLE ? mClearDrawable : null,
                getCompoundDrawables()[3]);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        switch (event.getAction()) {
        /*
            认为用户点击手指的状态为:
            按下并离开,两个事件构成才为有效的点击
         */
            case MotionEvent.ACTION_UP:
                // A non-null end drawable means the clear icon is currently shown.
                if (getCompoundDrawables()[2] != null) {
                    // 删除按钮的左右边界
                    int left = getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth();
                    int right = getWidth() - getPaddingRight();

                    if (left < event.getX() && event.getX() < right) {
                        // 清空EditText文本信息
                        setText("");
                    }
                }
        }

        // The event still reaches the base class, so focus and cursor handling run after a clear
        // too.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(@NotNull View v, boolean hasFocus) {
        // Needs focus, the enabled flag and non-empty text, so losing focus always hides the icon.
        boolean isFocus = hasFocus && mClearIconEnabled && (getText() != null && getText().length() > 0);
        //焦点消失,隐藏清除按钮
        setClearIconVisible(isFocus);
    }

    @Override
    public void beforeTextChanged(@NotNull CharSequence s, int start, int count, int after) {
        //空句
    }

    @Override
    public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
        // Focus is not checked, so a programmatic setText can show the icon; clearing fires this
        // with empty text and hides it.
        setClearIconVisible(mClearIconEnabled && s.length() > 0);
    }

    @Override
    public void afterTextChanged(@NotNull Editable s) {
        //空句
    }

}
