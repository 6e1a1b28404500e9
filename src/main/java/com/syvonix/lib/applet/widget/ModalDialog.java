package com.syvonix.lib.applet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.utils.ColorUtils;

/**
 * The showModal dialog: a title, a text, and a cancel and a confirm button side by side; a button
 * closes the dialog and then runs its listener.
 */
public class ModalDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelButton;
    private final TextView confirmButton;

    public ModalDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        contentView = new TextView(context);
        contentView.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = button(context, buttons);
        confirmButton = button(context, buttons);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(buttons);
        setContentView(layout);
    }

    private static TextView button(Context context, LinearLayout buttons) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setCancelColor(String color) {
        cancelButton.setTextColor(ColorUtils.INSTANCE.parseColor(color));
    }

    public void setConfirmColor(String color) {
        confirmButton.setTextColor(ColorUtils.INSTANCE.parseColor(color));
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        bind(cancelButton, text, listener);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        bind(confirmButton, text, listener);
    }

    private void bind(TextView button, String text, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }
}
