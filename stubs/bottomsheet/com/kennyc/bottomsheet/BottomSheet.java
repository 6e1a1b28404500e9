// Stand-in for Kenny Campagna's BottomSheet library (com.kennyc:bottomsheet 1.x, not on Maven
// Central): the bottom sheet, a dialog. Members come as callers need them.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;

public class BottomSheet extends Dialog {
    public BottomSheet(Context context) {
        super(context);
    }
}
