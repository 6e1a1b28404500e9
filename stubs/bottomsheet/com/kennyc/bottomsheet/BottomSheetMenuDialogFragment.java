// Stand-in for Kenny Campagna's BottomSheet library (com.kennyc:bottomsheet, not on Maven
// Central): the menu bottom sheet, a material bottom-sheet dialog. Members come as callers need them.
package com.kennyc.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetMenuDialogFragment extends BottomSheetDialogFragment {
}
