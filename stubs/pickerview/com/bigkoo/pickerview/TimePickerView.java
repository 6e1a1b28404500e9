// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves (the code
// mixes its 3.x TimePickerView and its 4.x OptionsPickerBuilder): wheels for the year, month,
// day, hour, minute and second that setType shows (all by default); the chosen time is held
// within the range of setRangDate.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final boolean[] type;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar time = Calendar.getInstance();

    TimePickerView(Builder builder) {
        super(builder.context, builder.style);
        listener = builder.listener;
        start = builder.start;
        end = builder.end;
        type = builder.type;
        int firstYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int lastYear = end != null ? end.get(Calendar.YEAR) : Math.max(firstYear, 2100);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            NumberPicker wheel = addWheel();
            wheel.setMinValue(field == Calendar.YEAR ? firstYear : field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH ? 1 : 0);
            wheel.setMaxValue(field == Calendar.YEAR ? lastYear : field == Calendar.MONTH ? 12 : field == Calendar.DAY_OF_MONTH ? 31
                    : field == Calendar.HOUR_OF_DAY ? 23 : 59);
            wheel.setVisibility(i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheel.setOnValueChangedListener((p, old, now) -> {
                if (field >= Calendar.DAY_OF_MONTH) {
                    time.set(field, now);
                } else {
                    // A day past the end of the new month falls back to its last day.
                    int day = time.get(Calendar.DAY_OF_MONTH);
                    time.set(Calendar.DAY_OF_MONTH, 1);
                    time.set(field, field == Calendar.MONTH ? now - 1 : now);
                    time.set(Calendar.DAY_OF_MONTH, Math.min(day, time.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                setDate(time);
            });
            wheels[i] = wheel;
        }
        setDate(Calendar.getInstance());
    }

    /** Turns the wheels to this time, held within the range. */
    public void setDate(Calendar date) {
        time.setTimeInMillis(date.getTimeInMillis());
        if (start != null && time.before(start)) time.setTimeInMillis(start.getTimeInMillis());
        if (end != null && time.after(end)) time.setTimeInMillis(end.getTimeInMillis());
        wheels[2].setMaxValue(time.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i].setValue(time.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
    }

    @Override
    protected void onSubmit(View submit) {
        Calendar chosen = (Calendar) time.clone();
        // Fields without a wheel count from their start.
        for (int i = 3; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) chosen.set(FIELDS[i], 0);
        }
        chosen.set(Calendar.MILLISECOND, 0);
        if (listener != null) listener.onTimeSelect(chosen.getTime(), submit);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private final Style style = new Style();
        private Calendar start, end;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            style.title = text;
            return this;
        }

        /** Either end may be null: then the range is open on that side. */
        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Which of year, month, day, hour, minute and second have a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            style.cancelText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            style.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            style.cancelColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
