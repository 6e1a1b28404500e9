package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL-style listener an applet activity registers with the host's FinAppAidlServer: the host
 * sends it the applet's info, errors, state changes and requests (icon, JavaScript). Each call
 * names the FinAppProcess it is meant for; the listener ignores calls for another one.
 */
public interface AppEventListener extends IInterface {

    /** The host's service is up. */
    void notifyServiceReady();

    int getProcessId();

    void requestAppIcon(FinAppProcess finAppProcess, IBitmapCallback callback);

    /** The host launched the applet again (its launch info). */
    void dispatchAppEvent(FinAppProcess finAppProcess, String event);

    /** The applet can't be opened: a title and a message to show. */
    void dispatchAppError(FinAppProcess finAppProcess, String title, String message);

    void dispatchAppInfoLoaded(FinAppProcess finAppProcess, String appInfo);

    void dispatchAppInfoUpdated(FinAppProcess finAppProcess, String appInfo, boolean isFirst);

    /** The applet's new package was downloaded. */
    void dispatchAppBackground(FinAppProcess finAppProcess);

    /** The host closes the applet: its task goes to the back. */
    void moveAppToBack(FinAppProcess finAppProcess);

    void evaluateJavascript(FinAppProcess finAppProcess, String script, String namespace, int port, IApiCallback callback);

    /** The applet's package is ready: its info JSON, and whether it is a new version. */
    void dispatchAppStateChanged(FinAppProcess finAppProcess, String appInfo, boolean active);

    /** The applet's package could not be downloaded. */
    void dispatchAppForeground(FinAppProcess finAppProcess);

    abstract class Stub extends Binder implements AppEventListener {
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.AppEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AppEventListener) {
                return (AppEventListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static FinAppProcess process(Parcel data) {
            return data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 11) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    notifyServiceReady();
                    break;
                case 1:
                    int pid = getProcessId();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                case 2:
                    requestAppIcon(process(data), IBitmapCallback.BitmapCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case 3:
                    dispatchAppEvent(process(data), data.readString());
                    break;
                case 4:
                    dispatchAppError(process(data), data.readString(), data.readString());
                    break;
                case 5:
                    dispatchAppInfoLoaded(process(data), data.readString());
                    break;
                case 6:
                    dispatchAppInfoUpdated(process(data), data.readString(), data.readInt() != 0);
                    break;
                case 7:
                    dispatchAppBackground(process(data));
                    break;
                case 8:
                    moveAppToBack(process(data));
                    break;
                case 9:
                    evaluateJavascript(process(data), data.readString(), data.readString(), data.readInt(),
                            IApiCallback.ApiCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case 10:
                    dispatchAppStateChanged(process(data), data.readString(), data.readInt() != 0);
                    break;
                default:
                    dispatchAppForeground(process(data));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /** The calling side in another process: writes each call's arguments in onTransact's order. */
        private static class Proxy implements AppEventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** A failed transaction is rethrown unchecked, as the listener's methods declare none. */
            private Parcel call(int index, FinAppProcess process, Object... args) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (index != 0 && index != 1) {
                        if (process != null) {
                            data.writeInt(1);
                            process.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else if (arg instanceof IInterface) {
                            data.writeStrongBinder(((IInterface) arg).asBinder());
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void notifyServiceReady() {
                call(0, null).recycle();
            }

            @Override
            public int getProcessId() {
                Parcel reply = call(1, null);
                int pid = reply.readInt();
                reply.recycle();
                return pid;
            }

            @Override
            public void requestAppIcon(FinAppProcess p, IBitmapCallback callback) {
                call(2, p, callback).recycle();
            }

            @Override
            public void dispatchAppEvent(FinAppProcess p, String event) {
                call(3, p, event).recycle();
            }

            @Override
            public void dispatchAppError(FinAppProcess p, String title, String message) {
                call(4, p, title, message).recycle();
            }

            @Override
            public void dispatchAppInfoLoaded(FinAppProcess p, String appInfo) {
                call(5, p, appInfo).recycle();
            }

            @Override
            public void dispatchAppInfoUpdated(FinAppProcess p, String appInfo, boolean isFirst) {
                call(6, p, appInfo, isFirst).recycle();
            }

            @Override
            public void dispatchAppBackground(FinAppProcess p) {
                call(7, p).recycle();
            }

            @Override
            public void moveAppToBack(FinAppProcess p) {
                call(8, p).recycle();
            }

            @Override
            public void evaluateJavascript(FinAppProcess p, String script, String namespace, int port, IApiCallback callback) {
                call(9, p, script, namespace, port, callback).recycle();
            }

            @Override
            public void dispatchAppStateChanged(FinAppProcess p, String appInfo, boolean active) {
                call(10, p, appInfo, active).recycle();
            }

            @Override
            public void dispatchAppForeground(FinAppProcess p) {
                call(11, p).recycle();
            }
        }
    }
}
