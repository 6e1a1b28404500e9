// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves (the code
// mixes its 3.x TimePickerView and its 4.x OptionsPickerBuilder):
// an item that gives its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
