// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves (the code
// mixes its 3.x TimePickerView and its 4.x OptionsPickerBuilder):
// a bottom dialog with a cancel / title / submit bar over wheels of NumberPickers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvonix.finochatapp.R;

public abstract class BasePickerView {
    /** What the builders set. 0 and null keep the layout's own look. */
    public static class Style {
        public String title;
        public String cancelText;
        public int titleSize;
        public int subCalSize;
        public int titleColor;
        public int titleBgColor;
        public int bgColor;
        public int cancelColor;
        public int submitColor;
        public int textColorCenter;
    }

    protected final Context context;
    private final Style style;
    private final View root;
    private final Dialog dialog;
    protected final LinearLayout wheels;

    protected BasePickerView(Context context, Style style) {
        this.context = context;
        this.style = style;
        root = View.inflate(context, R.layout.pickerview_stub, null);
        wheels = root.findViewById(R.id.pickerview_wheels);
        TextView title = root.findViewById(R.id.tvTitle);
        Button cancel = root.findViewById(R.id.btnCancel);
        Button submit = root.findViewById(R.id.btnSubmit);
        if (style.title != null) title.setText(style.title);
        if (style.cancelText != null) cancel.setText(style.cancelText);
        if (style.titleSize != 0) title.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.titleSize);
        if (style.subCalSize != 0) {
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.subCalSize);
            submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.subCalSize);
        }
        if (style.titleColor != 0) title.setTextColor(style.titleColor);
        if (style.titleBgColor != 0) root.findViewById(R.id.rv_topbar).setBackgroundColor(style.titleBgColor);
        if (style.bgColor != 0) wheels.setBackgroundColor(style.bgColor);
        if (style.cancelColor != 0) cancel.setTextColor(style.cancelColor);
        if (style.submitColor != 0) submit.setTextColor(style.submitColor);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract void onSubmit(View submit);

    /** Adds a wheel; the divider keeps the platform's colour. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (style.textColorCenter != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) wheel.setTextColor(style.textColorCenter);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
