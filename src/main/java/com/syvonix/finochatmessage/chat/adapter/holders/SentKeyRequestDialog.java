/*
 * A stateless single-instance function that fills an Anko alert builder with a fixed Chinese
 * title, a message and one confirm button. The nested single-instance listener for that button
 * takes no action of its own. Each invoke casts its argument, so passing anything other than an
 * AlertBuilder, or a DialogInterface for the listener, throws ClassCastException.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.DialogInterface;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class SentKeyRequestDialog extends Lambda implements Function1 {

    public static final SentKeyRequestDialog INSTANCE = new SentKeyRequestDialog();

    SentKeyRequestDialog() {
        super(1);
    }

    public final void configure(@NotNull AlertBuilder<? extends DialogInterface> builder) {
        builder.setTitle("已发送请求");
        builder.setMessage("请在能解密此消息的设备上登录以发送秘钥到此设备");
        builder.positiveButton("确认", DismissClickListener.INSTANCE);
    }

    static final class DismissClickListener extends Lambda implements Function1 {

        public static final DismissClickListener INSTANCE = new DismissClickListener();

        DismissClickListener() {
            super(1);
        }

        /**
         * Left empty, so confirming only closes the dialog through the standard alert button
         * handling.
         */
        public final void onPositiveClick(@NotNull DialogInterface it) {
            // No action on confirm
        }

        @Override
        public Object invoke(Object dialog) {
            onPositiveClick((DialogInterface) dialog);
            return Unit.INSTANCE;
        }
    }
    @Override
    public Object invoke(Object builder) {
        configure((AlertBuilder) builder);
        return Unit.INSTANCE;
    }
}
