package com.syvonix.finochatmessage.chat.ui.call.view;

import android.widget.RelativeLayout;

/**
 * RelativeLayout base type whose only operation of its own is dispose.
 */
public class CallViewBase extends RelativeLayout {

    // Placeholder body: always throws a NullPointerException.
    public void dispose() {
        throw null;
    }

    protected CallViewBase() {
        super(null);
    }
}
