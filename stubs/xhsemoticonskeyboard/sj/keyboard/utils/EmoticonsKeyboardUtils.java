// Stand-in for XhsEmoticonsKeyboard's EmoticonsKeyboardUtils (sj.keyboard, JitPack only, not on
// Maven Central): only the members the app calls.
package sj.keyboard.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EmoticonsKeyboardUtils {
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
}
