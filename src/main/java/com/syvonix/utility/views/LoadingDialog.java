/*
 * Full-screen dialog with a transparent background showing a message that can change while open;
 * outside touches and cancel requests do not close it, so it closes on back press or an explicit
 * dismiss.
 */
package com.syvonix.utility.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvonix.utility.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 加载的Dialog
 * </p>
 */
public final class LoadingDialog extends Dialog {


    @NotNull
    private String message;

    @NotNull
    public final String getMessage() {
        return message;
    }

    /**
     * Before onCreate sets the layout the lookup finds nothing, so the text is only stored and
     * onCreate applies it.
     */
    public final void setMessage(@NotNull String value) {
        message = value;
        TextView tvMessage = findViewById(R.id.tvMessage);
        if (tvMessage != null) {
            tvMessage.setText(this.message);
        }
    }

    public final void show(@NotNull String message) {
        setMessage(message);
        show();
    }

    public LoadingDialog(@NotNull Context context, @NotNull String msg) {
        super(context);
        this.message = msg;
    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false) the base handler does not cancel, so this explicit dismiss is
        // what lets back close the dialog.
        super.onBackPressed();
        LoadingDialog.this.dismiss();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fc_util_dialog_loading);
        setCancelable(false);
        TextView tvMessage = findViewById(R.id.tvMessage);
        if (tvMessage != null) {
            tvMessage.setText(this.message);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Matching the parent both ways makes the transparent window cover the screen around
            // the layout.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }
}
