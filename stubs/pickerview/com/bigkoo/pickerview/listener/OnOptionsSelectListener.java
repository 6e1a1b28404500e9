// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves (the code
// mixes its 3.x TimePickerView and its 4.x OptionsPickerBuilder):
// told the chosen position on each wheel.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
