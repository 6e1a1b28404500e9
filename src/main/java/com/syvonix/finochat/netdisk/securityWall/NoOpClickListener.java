/*
 * Shared dialog click listener that does nothing, for a button that only needs to close its
 * dialog.
 */
package com.syvonix.finochat.netdisk.securityWall;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE;

    static {
        NoOpClickListener ec = new NoOpClickListener();
        INSTANCE = ec;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
