/*
 * Defines a binder callback that delivers a single, possibly null Bitmap across processes, with a
 * stub that receives and dispatches it and a proxy that sends it. The bitmap travels inside the
 * parcel after a presence flag, so both sides must agree on that layout, on the descriptor and on
 * the transaction code. The stub and proxy dispatch calls the same way as those of IApiCallback.
 */
package com.syvonix.lib.applet.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBitmapCallback extends IInterface {

    void onBitmapReady(Bitmap bitmap);

    /** Local-side IPC implementation stub class. */
    abstract class BitmapCallbackStub extends Binder implements IBitmapCallback {
        /**
         * Written by the proxy as the interface token and checked by the stub before any argument
         * is read.
         */
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IBitmapCallback";
        static final int TRANSACTION_onBitmapReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /** Construct the stub at attach it to the interface. */
        public BitmapCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syvonix.lib.applet.ipc.IBitmapCallback interface,
         * generating a proxy if needed.
         */
        public static IBitmapCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBitmapCallback))) {
                return ((IBitmapCallback) iin);
            }
            return new BitmapCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onBitmapReady: {
                    data.enforceInterface(descriptor);
                    android.graphics.Bitmap _arg0;
                    // A leading int of 0 means the sender passed null; any other value means a
                    // Bitmap follows and is rebuilt through Bitmap.CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onBitmapReady(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class BitmapCallbackProxy implements IBitmapCallback {
            /**
             * Fallback used only when transact reports the code unhandled and this field is set.
             */
            public static IBitmapCallback sDefaultImpl;
            private IBinder remote;

            BitmapCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // Writes 1 then the bitmap, or just 0 for null, matching the order in
                        // which the stub reads them.
                        if ((bitmap != null)) {
                            _data.writeInt(1);
                            bitmap.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        // Synchronous call (flags 0): the calling thread blocks until the remote
                        // onBitmapReady returns.
                        boolean _status = remote.transact(TRANSACTION_onBitmapReady, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onBitmapReady(bitmap);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    // onBitmapReady declares no checked exceptions, so failures, including
                    // RemoteException, are rethrown unchanged through the generic cast.
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Rethrows checked exceptions (e.g. RemoteException) without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        /**
         * Shared fallback for all proxies of this interface, which is null unless assigned.
         */
        public static IBitmapCallback getDefaultImpl() {
            return BitmapCallbackProxy.sDefaultImpl;
        }
    }
}
