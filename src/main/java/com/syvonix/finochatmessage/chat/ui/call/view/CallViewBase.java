package com.syvonix.finochatmessage.chat.ui.call.view;

import android.widget.RelativeLayout;

/**
 * RelativeLayout base type whose only operation of its own is dispose.
 */
public class CallViewBase extends RelativeLayout {

    /** The error a caller throws when the view's call is gone. */
    public NullPointerException dispose() {
        return new NullPointerException();
    }

    protected CallViewBase() {
        super(null);
    }
}
