/*
 * Deferred job from capturePicture: after the service connection is confirmed it passes the
 * process and the bitmap callback stub to sendBitmap, so any result returns through that callback
 * and not through this object.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CapturePictureAction extends Lambda implements Function0 {
    final IBitmapCallback.BitmapCallbackStub bitmapCallback;
    final FinAppProcess finAppProcess;

    CapturePictureAction(FinAppProcess finAppProcess, IBitmapCallback.BitmapCallbackStub bitmapCallback) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.bitmapCallback = bitmapCallback;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // With no service there is no call, and the callback stub is then never invoked.
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.sendBitmap(this.finAppProcess, this.bitmapCallback);
        }
    }
}
