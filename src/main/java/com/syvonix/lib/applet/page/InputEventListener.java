package com.syvonix.lib.applet.page;

/**
 * Told by KeyboardHeightPopupWindow when the soft keyboard's height changes.
 */
public interface InputEventListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
