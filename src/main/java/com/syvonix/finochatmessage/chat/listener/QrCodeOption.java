/*
 * Menu action that recognizes a QR code in an image message and hands the decoded text to the
 * app's QR parser. checkEnable decodes the bitmap on an IO thread, tied to the fragment's
 * lifecycle. Only after a non-empty result does it store the text and make the menu item visible.
 * process then parses that stored text, so it relies on checkEnable having found a code first.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.modules.common.QRCodeParser;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class QrCodeOption extends MsgOption {

    private final BaseFragment fragment;
    private final Bitmap bitmap;
    /**
     * Set on the main thread by the decode subscriber; it stays null until a QR code has been
     * found.
     */
    private String qrCodeText;
    private final int qrCodeMenuId = R.id.recognize_qrcode;

    public QrCodeOption(@NotNull BaseFragment fragment,
                        @NotNull Event event,
                        @Nullable Bitmap bitmap,
                        @NotNull Message message) {
        super(event, message);
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @SuppressLint("CheckResult")
    @Override
    public void checkEnable() {
        // Decoding is attempted only for image messages that have a bitmap, and only when the
        // config enables the scan menu.
        boolean enable = "m.image".equals(getMessage().msgtype) && bitmap != null;
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        AppConfig appConfig = serviceFactory.getOptions().appConfig;
        boolean show = appConfig.conversation.scanQrCodeMenu;
        if (enable && show) {
            // bindToLifecycle ties the stream to the fragment, so a decode that finishes after the
            // fragment ends does not touch the menu.
            com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(Observable.fromCallable(new Callable<String>() {
                @NotNull
                @Override
                public String call() {
                    String text = QRCodeDecoder.syncDecodeQRCode(bitmap);
                    // A null decode result becomes an empty string, because RxJava 2 rejects null
                    // items; the filter then drops that empty string.
                    return text == null ? "" : text;
                }
            }), fragment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(NonEmptyTextFilter.INSTANCE)
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String it) {
                            qrCodeText = it;
                            getMenuItem().setVisible(true);
                        }
                    }, QrCodeErrorConsumer.INSTANCE);
        }
    }

    @Override
    public int getMenuId() {
        return qrCodeMenuId;
    }

    @Override
    public void process() {
        // requireNonNull throws if the fragment is no longer attached to an activity. Only the
        // decoded text is passed to the parser; the other arguments are null.
        QRCodeParser.INSTANCE.parse(Objects.requireNonNull(fragment.getActivity()), null, qrCodeText, null, null, null);
    }
}
