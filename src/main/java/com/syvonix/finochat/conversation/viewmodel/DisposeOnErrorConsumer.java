/*
 * Error handler for a subscription whose Disposable lives in a shared ObjectRef. On error it
 * disposes whatever the holder contains and logs the localized message under the ConversationsVM
 * tag.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

final class DisposeOnErrorConsumer<T> implements Consumer<Throwable> {

    final ObjectRef subscriptionRef;

    DisposeOnErrorConsumer(ObjectRef subscriptionRef) {
        this.subscriptionRef = subscriptionRef;
    }

    @Override
    public final void accept(Throwable it) {
        // The holder is still null if the error arrives before the caller has stored the
        // Disposable, in which case only logging happens.
        Disposable subscription = (Disposable)subscriptionRef.element;
        if(subscription != null) {
            subscription.dispose();
        }
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Log.e("ConversationsVM",it.getLocalizedMessage());
    }
}
