/*
 * Measures the soft keyboard's height with a zero-width, full-height popup that resizes when the
 * input method opens. On each global layout it compares the bottom of the popup's visible frame
 * with a remembered baseline and reports the gap, with the current orientation, to the listener.
 * show() works only once the root view has a window token, and release() detaches the listener and
 * dismisses the popup.
 */
package com.syvonix.lib.applet.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.ContextUtils;

public class KeyboardHeightPopupWindow extends PopupWindow {

    private View rootView;
    private View popupView;
    private Activity activity;
    private InputEventListener keyboardListener;

    private int landscapeKeyboardHeight;
    private int portraitKeyboardHeight;
    /**
     * Screen height plus status bar height, captured once in the constructor; only a quarter of it
     * is used, as the threshold in handleGlobalLayout.
     */
    private int fullHeight = 0;
    /**
     * Starts at 0, so on the first layout bottomShow is negative and the else branch records the
     * real visible bottom as the baseline.
     */
    private int baseBottom;

    public KeyboardHeightPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.fin_applet_popup_window, null, false);
        setContentView(popupView);

        // Resize mode together with INPUT_METHOD_NEEDED makes the popup's visible frame shrink
        // when the keyboard opens, which is what handleGlobalLayout measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        rootView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from taking horizontal space, while MATCH_PARENT height lets
        // its visible frame span the screen.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        fullHeight = ContextUtils.getScreenHeight(activity) + ContextUtils.getStatusBarHeightInPixel(activity);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Guards the callback so a layout pass arriving after popupView is gone does no
                // work.
                if (popupView != null) {
                    handleGlobalLayout();
                }
            }
        });
    }

    private void dispatchHeight(int height, int orientation) {
        InputEventListener listener = keyboardListener;
        if (listener != null) {
            listener.onKeyboardHeightChanged(height, orientation);
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        //最新visible显示面底部坐标
        int visibleBottom = rect.bottom;

        // Example: with baseBottom 2000, visibleBottom 1200 and fullHeight 2200, bottomShow is
        // 800, which is above 550, so 800 is reported.
        int bottomShow = baseBottom - visibleBottom;
        FinAppTrace.d("KeyboardHeightProvider", "handleOnGlobalLayout : " + baseBottom + " & " + visibleBottom + " & " + bottomShow);
        // A drop of more than a quarter of the screen height means the keyboard is shown
        if (bottomShow > fullHeight / 4) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = bottomShow;
                dispatchHeight(portraitKeyboardHeight, orientation);
            } else {
                landscapeKeyboardHeight = bottomShow;
                dispatchHeight(landscapeKeyboardHeight, orientation);
            }
        } else {
            // Smaller or negative gaps are taken as a change in layout rather than a keyboard, so
            // the baseline follows the new bottom.
            baseBottom = visibleBottom;
            // Only an exact zero gap reports the keyboard as closed; a small nonzero shift moves
            // the baseline without notifying the listener.
            if (bottomShow == 0) dispatchHeight(0, orientation);
        }
    }

    public void release() {
        keyboardListener = null;
        dismiss();
    }

    public void setListener(InputEventListener listener) {
        keyboardListener = listener;
    }

    public void show() {
        // Skips a second show, and skips showing before the root view is attached, since
        // showAtLocation needs a window token.
        if (!isShowing() && rootView.getWindowToken() != null) {
            // A transparent background, set just before showing, keeps the popup from drawing
            // anything visible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
