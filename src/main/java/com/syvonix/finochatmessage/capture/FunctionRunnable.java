/*
 * Wraps a Kotlin no-argument function as a Runnable so it can be posted to a view. run invokes it,
 * and the result check throws if it returns null.
 */
package com.syvonix.finochatmessage.capture;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class FunctionRunnable implements Runnable {
     final private Function0 function;

     FunctionRunnable(Function0 function) {
        super();
        this.function = function;
    }

     @Override
     final public void run() {
        Object result = this.function.invoke();
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
    }
}
