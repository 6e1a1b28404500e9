// Stand-in for Kenny Campagna's BottomSheet library (com.kennyc:bottomsheet 1.x, not on Maven
// Central): the listener a menu bottom sheet reports to.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet bottomSheet, Object object);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object);

    void onSheetDismissed(BottomSheet bottomSheet, Object object, int dismissEvent);
}
