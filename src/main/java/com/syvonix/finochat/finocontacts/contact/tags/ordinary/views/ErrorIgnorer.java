/*
 * Shared onError handler for the selection-count subscription in TagsTypesActivity. Supplying it
 * keeps RxJava from routing the error to its global handler, so the last shown count simply stays.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import io.reactivex.functions.Consumer;

final class ErrorIgnorer implements Consumer<Throwable> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.ErrorIgnorer INSTANCE;

    static  {
        INSTANCE = new ErrorIgnorer();
    }

    // Errors while counting the selection are ignored.
    @Override
    public final void accept(Throwable throwable0) {
    }
}
