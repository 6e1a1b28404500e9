// Stand-in for Kenny Campagna's BottomSheet library (com.kennyc:bottomsheet, not on Maven
// Central): the listener a menu bottom sheet reports to.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheetMenuDialogFragment bottomSheet, Object object);

    void onSheetItemSelected(BottomSheetMenuDialogFragment bottomSheet, MenuItem item, Object object);

    void onSheetDismissed(BottomSheetMenuDialogFragment bottomSheet, Object object, int dismissEvent);
}
