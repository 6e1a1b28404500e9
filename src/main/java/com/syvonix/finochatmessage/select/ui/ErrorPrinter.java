/*
 * Shared Consumer that prints the stack trace of any error reaching it; the room search
 * subscription uses it as its error handler.
 */
package com.syvonix.finochatmessage.select.ui;

import io.reactivex.functions.Consumer;

final class ErrorPrinter<T> implements Consumer<Throwable>
{

    @Override
    public final void accept(Throwable it)
    {
        it.printStackTrace();
    }



    public static final ErrorPrinter INSTANCE;

    private ErrorPrinter()
    {
    }

    static
    {
        ErrorPrinter printer = new ErrorPrinter();
        INSTANCE = printer;
    }
}
