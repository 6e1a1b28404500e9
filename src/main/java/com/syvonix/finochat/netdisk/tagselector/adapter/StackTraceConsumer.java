/*
 * Error handler for TagAdapter.loadTags that prints the throwable's stack trace to standard error
 * and otherwise swallows it.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import io.reactivex.functions.Consumer;

final class StackTraceConsumer<T> implements Consumer<Throwable> {
    public static final StackTraceConsumer INSTANCE = new StackTraceConsumer();

    @Override
    public final void accept(Throwable th) {
        th.printStackTrace();
    }
}
