// Stand-in for XhsEmoticonsKeyboard's FuncLayout (sj.keyboard, JitPack only, not on Maven
// Central): holds the function panels under the input bar, one shown at a time by its key.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class FuncLayout extends LinearLayout {
    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    /** The key while no panel is shown (the soft keyboard alone). */
    public static final int DEF_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> mFuncViewArrayMap = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> mListenerList = new ArrayList<>();
    private OnFuncChangeListener onFuncChangeListener;
    private int mCurrentFuncKey = DEF_KEY;
    protected int mHeight = 0;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addFuncView(int key, View view) {
        if (mFuncViewArrayMap.get(key) != null) return;
        mFuncViewArrayMap.put(key, view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(GONE);
    }

    public int getCurrentFuncKey() { return mCurrentFuncKey; }

    public boolean isOnlyShowSoftKeyboard() { return mCurrentFuncKey == DEF_KEY; }

    /**
     * With the soft keyboard up, it goes down and the key's panel shows. With the key's panel
     * already showing, the soft keyboard comes up in its place. Else the key's panel shows.
     */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
        if (isSoftKeyboardPop) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(editText);
            showFuncView(key);
        } else if (mCurrentFuncKey == key && getVisibility() == VISIBLE) {
            hideAllFuncView();
            EmoticonsKeyboardUtils.openSoftKeyboard(editText);
        } else {
            showFuncView(key);
        }
    }

    public void showFuncView(int key) {
        if (mFuncViewArrayMap.get(key) == null) return;
        for (int i = 0; i < mFuncViewArrayMap.size(); i++) {
            mFuncViewArrayMap.valueAt(i).setVisibility(mFuncViewArrayMap.keyAt(i) == key ? VISIBLE : GONE);
        }
        mCurrentFuncKey = key;
        setVisibility(true);
        if (onFuncChangeListener != null) onFuncChangeListener.onFuncChange(key);
    }

    public void hideAllFuncView() {
        for (int i = 0; i < mFuncViewArrayMap.size(); i++) {
            mFuncViewArrayMap.valueAt(i).setVisibility(GONE);
        }
        mCurrentFuncKey = DEF_KEY;
        setVisibility(false);
    }

    public void updateHeight(int height) {
        mHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** Shows or hides the whole layout and tells the keyboard listeners. */
    public void setVisibility(boolean b) {
        setVisibility(b ? VISIBLE : GONE);
        for (OnFuncKeyBoardListener l : mListenerList) {
            if (b) l.OnFuncPop(mHeight); else l.OnFuncClose();
        }
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener l) { mListenerList.add(l); }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) { onFuncChangeListener = listener; }
}
