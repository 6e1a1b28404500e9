/*
 * Shows a small tip dialog: it inflates the tip layout, wraps it in an AlertDialog with the
 * library's dialog style, puts the given text in the dialog_text view and shows it at once.
 */
package com.syvonix.finochat.components.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvonix.finochat.sdkcommon.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DialogsKt {
    public static final void showTipDialog(@NotNull Context context, @NotNull CharSequence charSequence) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(charSequence, "tips");
        // Passing a null parent with attachToRoot false inflates a detached view that the dialog
        // then takes as its content.
        View inflate = LayoutInflater.from(context).inflate(R.layout.fc_dialog_tip, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FinoDialogStyle);
        builder.setView(inflate);
        AlertDialog dialog = builder.create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog\n            …ut)\n            .create()");
        // The layout must contain dialog_text, or findViewById returns null and setText throws.
        TextView textView = (TextView) inflate.findViewById(R.id.dialog_text);
        textView.setText(charSequence);
        // Tapping the tip text closes the dialog.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog captured by the click listener is this same instance, so tapping the text
        // closes what was shown here.
        dialog.show();
    }
}
