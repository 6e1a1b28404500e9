/*
 * Error handler for the media download started by the forward helper: it only logs the failure,
 * with its throwable, under the ForwardOption tag.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class DownloadErrorConsumer<T> implements Consumer<Throwable> {

    public static final DownloadErrorConsumer INSTANCE = new DownloadErrorConsumer();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("ForwardOption", "download fail", it);
    }
}
