// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves (the code
// mixes its 3.x TimePickerView and its 4.x OptionsPickerBuilder):
// one to three linked wheels of items; the second and third show the lists under the chosen
// item of the wheel before.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final boolean restoreItem;
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<?> items1 = Collections.emptyList();
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    public OptionsPickerView(Context context, Style style, OnOptionsSelectListener listener, boolean restoreItem) {
        super(context, style);
        this.listener = listener;
        this.restoreItem = restoreItem;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        wheel1.setOnValueChangedListener((p, old, now) -> refresh(true));
        wheel2.setOnValueChangedListener((p, old, now) -> refresh(false));
    }

    public void setPicker(List<T> items) {
        setPicker(items, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        items1 = options1 == null ? Collections.emptyList() : options1;
        items2 = options2;
        items3 = options3;
        fill(wheel1, items1, false);
        refresh(true);
    }

    private void refresh(boolean fromFirst) {
        int i1 = wheel1.getValue();
        if (fromFirst) fill(wheel2, items2 == null || i1 >= items2.size() ? null : items2.get(i1), restoreItem);
        int i2 = wheel2.getValue();
        List<? extends List<?>> third = items3 == null || i1 >= items3.size() ? null : items3.get(i1);
        fill(wheel3, third == null || i2 >= third.size() ? null : third.get(i2), restoreItem);
    }

    private static void fill(NumberPicker wheel, List<?> items, boolean keepPosition) {
        int old = wheel.getValue();
        wheel.setDisplayedValues(null);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setValue(0);
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(keepPosition ? Math.min(old, labels.length - 1) : 0);
        wheel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), submit);
    }
}
