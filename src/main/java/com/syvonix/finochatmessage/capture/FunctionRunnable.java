package com.syvonix.finochatmessage.capture;

import r.e0.c.Function0;
import r.e0.d.Intrinsics;

final class FunctionRunnable implements Runnable {
     final private Function0 function;

     FunctionRunnable(Function0 function) {
        super();
        this.function = function;
    }

     @Override
     final public void run() {
        Object result = this.function.invoke();
        Intrinsics.a(result, "invoke(...)");
    }
}
