/*
 * Defines a binder callback with three outcomes (a JSON result string, cancellation and failure)
 * and the stub and proxy that carry it between processes. A proxy marshals each call into a Parcel
 * tagged with the interface descriptor and a transaction code. The stub's onTransact checks the
 * descriptor, unpacks arguments in the same order and dispatches to the local implementation.
 * asInterface returns the local object when the binder lives in the same process, so no
 * marshalling happens there.
 */
package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApiCallback extends IInterface {

    void onResult(String json);

    void onCancel() throws RemoteException;

    void onFailure() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class ApiCallbackStub extends Binder implements IApiCallback {
        /**
         * Must match on both ends; the proxy writes it as the interface token and the stub checks
         * it with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IApiCallback";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: onFailure is offset 1 and onCancel offset
         * 2, and proxy and stub must use the same numbering.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Construct the stub at attach it to the interface.
         */
        public ApiCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syvonix.lib.applet.ipc.IApiCallback interface,
         * generating a proxy if needed.
         */
        public static IApiCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The local interface is found only when the binder was created in this process;
            // otherwise a proxy wraps the remote binder.
            if (((iin != null) && (iin instanceof IApiCallback))) {
                return ((IApiCallback) iin);
            }
            return new ApiCallbackProxy(obj);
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
                    // Answers the descriptor query so clients can confirm which interface this
                    // binder implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onResult(_arg0);
                    // Writes the no-exception marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(descriptor);
                    this.onFailure();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(descriptor);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ApiCallbackProxy implements IApiCallback {
            /**
             * Fallback used when transact reports the code was not handled and an implementation
             * has been assigned here.
             */
            public static IApiCallback sDefaultImpl;
            private IBinder remote;

            ApiCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(String json) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(json);
                        // Flags 0 make this a synchronous call that blocks until the remote side
                        // has replied.
                        boolean _status = remote.transact(TRANSACTION_onResult, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onResult(json);
                            return;
                        }
                        // Rethrows any exception the remote side wrote into the reply.
                        _reply.readException();
                    } finally {
                        // Parcels are recycled in finally, so they return to the pool even when
                        // transact or readException throws.
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    // onResult declares no RemoteException, so any failure is rethrown unchanged
                    // rather than wrapped.
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_onCancel, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCancel();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_onFailure, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFailure();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Rethrows checked exceptions (e.g. RemoteException) without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Erasure makes the cast to T a no-op at run time, so the original Throwable is
                // thrown as is.
                throw (T) thrown;
            }
        }

        /**
         * Returns the fallback shared by all proxies, which is null unless assigned.
         */
        public static IApiCallback getDefaultImpl() {
            return ApiCallbackProxy.sDefaultImpl;
        }
    }

}
