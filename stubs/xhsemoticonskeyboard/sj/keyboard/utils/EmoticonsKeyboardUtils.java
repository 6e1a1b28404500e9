// Stand-in for XhsEmoticonsKeyboard's EmoticonsKeyboardUtils (sj.keyboard, JitPack only, not on
// Maven Central): only the members the app calls.
package sj.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EmoticonsKeyboardUtils {
    private static final String PREFS = "EmoticonsKeyboard";
    private static final String KEY_HEIGHT = "sDefKeyboardHeight";
    private static final int DEF_KEYBOARD_HEIGHT_DP = 260;

    /** Focuses the field and asks the input method to show the soft keyboard for it. */
    public static void openSoftKeyboard(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }

    /** Hides the soft keyboard from the view's window. */
    public static void closeSoftKeyboard(View view) {
        if (view == null || view.getWindowToken() == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void closeSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            closeSoftKeyboard(focus != null ? focus : ((Activity) context).getWindow().getDecorView());
        }
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /** The last soft keyboard height seen (setDefKeyboardHeight), else a default. */
    public static int getDefKeyboardHeight(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_HEIGHT, dip2px(context, DEF_KEYBOARD_HEIGHT_DP));
    }

    public static void setDefKeyboardHeight(Context context, int height) {
        if (height > 0) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
