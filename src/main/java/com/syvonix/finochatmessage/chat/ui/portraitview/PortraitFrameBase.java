/*
 * A final FrameLayout with no members of its own besides an empty Companion, which the static
 * initializer builds once when the class is loaded.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.widget.FrameLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PortraitFrameBase extends FrameLayout {
    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    protected PortraitFrameBase() {
        super(null);
    }
}
