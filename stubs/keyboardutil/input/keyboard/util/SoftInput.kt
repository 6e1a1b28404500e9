// Stand-in for the soft-keyboard helper library (input.keyboard.util) that no registry serves:
// only the member the app calls, doing the plain work.
package input.keyboard.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Focuses the field and shows the soft keyboard for it. */
fun EditText.setupAutoSoftInput() {
    requestFocus()
    post {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
