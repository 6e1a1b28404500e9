/*
 * Defines a cross-process Binder contract of twenty-five operations covering app info, app
 * lifecycle, pages, events, messages, listeners, callbacks, icons, settings, user info and task,
 * download and upload requests, together with a receiving Stub and a sending Proxy. Callers obtain
 * an instance through Stub.asInterface, which returns the Stub object itself when it lives in the
 * same process and otherwise a Proxy around the remote binder. The Proxy writes the interface
 * token and the arguments into a Parcel and sends them under a fixed numeric code, and
 * Stub.onTransact checks the token, reads the values back in the same order, calls the matching
 * abstract method and writes the reply. Both sides must agree on every code and on the field
 * order: nullable objects travel behind an int 1/0 presence marker, booleans as int 1/0, and
 * callback objects as binders. When a transaction reports itself unhandled and Proxy.defaultImpl
 * is set, the Proxy calls that fallback instead of reading a reply.
 */
package com.syvonix.lib.applet.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method maps to one transaction code shared by Stub.onTransact and Proxy, so adding,
 * removing or reordering a method means changing both switch and sender consistently;
 * implementations are the Stub subclasses, callers usually hold a Proxy.
 */
public interface FinAppAidlServer extends IInterface {
    /**
     * Sent as transaction 25 with the single string; the reply carries only the exception status.
     */
    void checkPermission(String p0) throws RemoteException;

    void closeApp(String p0);

    /**
     * Transaction 16; the boolean travels as int 1 or 0, and across processes the returned map is
     * rebuilt with readHashMap, so the caller receives a HashMap, or null if the server returned
     * null.
     */
    Map getSettings(boolean p0);

    /**
     * Transaction 14 with no arguments; the map is written after the no-exception marker and read
     * back the same way as getSettings.
     */
    Map getUserInfo() throws RemoteException;

    void hideApp(String p0);

    void onRegisteredMoreMenuItemClicked(String p0, int p1) throws RemoteException;

    void openPage(String p0);

    /**
     * Transaction 21, wire order string, string, int, int flag, string, long; unlike resumeTask
     * and startDownload it carries only one trailing string.
     */
    void pauseTask(String p0, String p1, int p2, boolean p3, String p4, long p5);

    /**
     * Transaction 23; the callback crosses as a binder and the receiver wraps it with
     * IApiCallback.ApiCallbackStub.asInterface, so a null callback arrives as null.
     */
    void registerCallback(String p0, IApiCallback p1) throws RemoteException;

    /**
     * Transaction 10; unregisterListener is 11 and uses the same binder encoding, with the
     * receiver wrapping the binder through AppEventListener.Stub.asInterface.
     */
    void registerListener(AppEventListener p0) throws RemoteException;

    void removeAppInfo(String p0);

    void reportEvent(String p0, String p1, long p2) throws RemoteException;

    void resumeTask(String p0, String p1, int p2, boolean p3, String p4, String p5, long p6) throws RemoteException;

    /**
     * Transaction 1; saveAppInfo, updateAppInfo (6) and setAppInfo (7) all send a presence marker
     * followed by the parcelled FinAppProcess, so null is allowed and arrives as null.
     */
    void saveAppInfo(FinAppProcess p0);

    void scheduleTask(String p0, String p1, int p2, boolean p3, String p4, long p5) throws RemoteException;

    void sendEvent(String p0, int p1, String p2, String p3) throws RemoteException;

    void sendMessage(String p0, String p1, String p2) throws RemoteException;

    void setAppInfo(FinAppProcess p0);

    /**
     * Transaction 15, wire order string, presence-marked Bitmap, then callback binder; the Bitmap
     * is flattened into the parcel, so the receiver works on its own instance.
     */
    void setIcon(String p0, Bitmap p1, IApiCallback p2) throws RemoteException;

    void startDownload(String p0, String p1, int p2, boolean p3, String p4, String p5, long p6) throws RemoteException;

    /**
     * Transaction 22 and the longest layout: string, string, int, int flag, string, string, long,
     * string.
     */
    void startUpload(String p0, String p1, int p2, boolean p3, String p4, String p5, long p6, String p7) throws RemoteException;

    void stopApp(String p0);

    void unregisterListener(AppEventListener p0);

    void updateAppInfo(FinAppProcess p0);

    /**
     * Transaction 17; here the long comes before the string and another long follows, which is the
     * reverse of the string-then-long order of startDownload, so the two layouts are not
     * interchangeable.
     */
    void uploadRecord(String p0, String p1, int p2, boolean p3, long p4, String p5, long p6) throws RemoteException;

    /**
     * Receiving side of the contract: a Binder whose subclass supplies the method bodies, while
     * this class decodes incoming parcels and dispatches to them.
     */
    public static abstract class Stub extends Binder implements FinAppAidlServer {
        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in asInterface can
            // find it for in-process callers; the same string is the token every transaction
            // starts with.
            attachInterface(this, "com.syvonix.lib.applet.ipc.IFinAppAidlServer");
        }

        /**
         * Returns the static fallback kept on Proxy, shared by every proxy in the process; it
         * stays null unless something assigns Proxy.defaultImpl.
         */
        public static FinAppAidlServer getDefault() {
            return Proxy.defaultImpl;
        }

        public static FinAppAidlServer asInterface(IBinder obj) {
            // A null binder, for example a service that was not connected, yields null rather than
            // a proxy around nothing.
            if (obj == null) {
                return null;
            } else {
                // Succeeds only when the binder is a local object attached under this exact
                // descriptor, letting same-process callers skip parcelling entirely.
                IInterface iInterface = obj.queryLocalInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                // The instanceof check guards against a local object registered under the same
                // descriptor but implementing a different type, which then falls through to a
                // Proxy.
                if (iInterface != null && iInterface instanceof FinAppAidlServer) {
                    return (FinAppAidlServer) iInterface;
                } else {
                    // A new Proxy is created on every call for a remote binder; proxies hold no
                    // state besides the binder, so separate instances behave the same.
                    return new Proxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so handing it to another process sends this object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system query for which interface a binder implements
            // and is answered in the else branch with the descriptor; every other code is
            // dispatched below.
            if (code != INTERFACE_TRANSACTION) {
                // Declared before the switch and initialised to null so a 0 presence marker passes
                // null to the implementation; only one case runs per call, so sharing appProcess
                // between cases 6 and 7 is harmless.
                FinAppProcess appProcess = null;
                FinAppProcess processToSave = null;
                Bitmap icon = null;
                // Holds a boolean decoded from an int, where any nonzero value counts as true.
                boolean flag;
                switch (code) {
                    case 1:
                        // enforceInterface throws SecurityException when the parcel's token does
                        // not match, so data written for another interface is rejected before any
                        // argument is read.
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // The sender wrote 1 before a present object and 0 for null; the object's
                        // fields are read only after a 1.
                        if (data.readInt() != 0) {
                            processToSave = FinAppProcess.CREATOR.createFromParcel(data);
                        }

                        this.saveAppInfo(processToSave);
                        // Reached only if saveAppInfo returned normally; the caller's
                        // readException reads this marker before anything else in the reply.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        this.stopApp(data.readString());
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        this.hideApp(data.readString());
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        this.openPage(data.readString());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        this.closeApp(data.readString());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        if (data.readInt() != 0) {
                            appProcess = FinAppProcess.CREATOR.createFromParcel(data);
                        }

                        this.updateAppInfo(appProcess);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        if (data.readInt() != 0) {
                            appProcess = FinAppProcess.CREATOR.createFromParcel(data);
                        }

                        this.setAppInfo(appProcess);
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Java evaluates arguments left to right, so these reads consume string,
                        // int, string, string in exactly the order Proxy.sendEvent wrote them.
                        this.sendEvent(data.readString(), data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Three string reads in argument order: the first, second and third values
                        // Proxy.sendMessage wrote.
                        this.sendMessage(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 10:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // readStrongBinder may yield null when the sender passed a null listener,
                        // in which case asInterface also returns null and registerListener
                        // receives null.
                        this.registerListener(AppEventListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 11:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // The listener arrives as a fresh wrapper around the sender's binder, not
                        // as the object passed to registerListener, so matching it against
                        // registered listeners has to go through its binder.
                        this.unregisterListener(AppEventListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 12:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        this.removeAppInfo(data.readString());
                        reply.writeNoException();
                        return true;
                    case 13:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Reads string, string, long in the order Proxy.reportEvent wrote them.
                        this.reportEvent(data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 14:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // getUserInfo runs before any reply bytes are written, so if it throws, no
                        // partial reply with a stale no-exception marker is produced.
                        Map userInfo = this.getUserInfo();
                        reply.writeNoException();
                        // Map follows the no-exception marker; the Proxy reads them in that same
                        // order.
                        reply.writeMap(userInfo);
                        return true;
                    case 15:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Read into a local first because the icon id precedes the presence marker
                        // on the wire and must be consumed before it.
                        String iconId = data.readString();
                        if (data.readInt() != 0) {
                            // Bitmap.CREATOR rebuilds the image from the parcel only when the
                            // marker was nonzero, otherwise icon stays null.
                            icon = Bitmap.CREATOR.createFromParcel(data);
                        }

                        // The callback binder is the last value written, so it is read only after
                        // the optional Bitmap has been fully consumed.
                        this.setIcon(iconId, icon, com.syvonix.lib.applet.ipc.IApiCallback.ApiCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 16:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Example: Proxy.getSettings(true) writes 1, which decodes here to flag
                        // true; false writes 0 and decodes to false.
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        Map settings = this.getSettings(flag);
                        reply.writeNoException();
                        reply.writeMap(settings);
                        return true;
                    case 17:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // The first three values are stored in locals because the boolean marker
                        // sits between them and the remaining arguments, and must be read in
                        // between.
                        String recordAdapterId = data.readString();
                        String recordItemId = data.readString();
                        int recordAction = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Remaining reads run left to right as long, string, long, matching
                        // Proxy.uploadRecord writing timestamp, tag and size in that order.
                        this.uploadRecord(recordAdapterId, recordItemId, recordAction, flag, data.readLong(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 18:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        String scheduleId = data.readString();
                        String scheduleProp = data.readString();
                        // Reads follow the layout of Proxy.scheduleTask: string, string, int, int
                        // flag, then string and long inline below.
                        int scheduleSubType = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Only one trailing string precedes the long here, one fewer than
                        // resumeTask and startDownload.
                        this.scheduleTask(scheduleId, scheduleProp, scheduleSubType, flag, data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 19:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        String resumeItemId = data.readString();
                        String resumeProp = data.readString();
                        int resumeSubType = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Two trailing strings then a long, in the order Proxy.resumeTask wrote
                        // extra, url and the long value.
                        this.resumeTask(resumeItemId, resumeProp, resumeSubType, flag, data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 20:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        String downloadItemId = data.readString();
                        String downloadProp = data.readString();
                        int downloadSubType = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Same field layout as case 19, but dispatched to startDownload; only the
                        // code distinguishes the two.
                        this.startDownload(downloadItemId, downloadProp, downloadSubType, flag, data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 21:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        String pauseAppId = data.readString();
                        String pausePath = data.readString();
                        int pauseType = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Reads one string then a long after the flag, matching Proxy.pauseTask.
                        this.pauseTask(pauseAppId, pausePath, pauseType, flag, data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 22:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        String uploadAdapterId = data.readString();
                        String uploadItemId = data.readString();
                        int uploadAction = data.readInt();
                        if (data.readInt() != 0) {
                            flag = true;
                        } else {
                            flag = false;
                        }

                        // Example of order: startUpload("a", "b", 2, true, "t", "d", 9L, "m") is
                        // written as a, b, 2, 1, t, d, 9, m, and these reads recover the values in
                        // that order, with the 1 decoded to true above.
                        this.startUpload(uploadAdapterId, uploadItemId, uploadAction, flag, data.readString(), data.readString(), data.readLong(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 23:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Callback binder is wrapped as in case 15, and a null binder becomes a
                        // null callback.
                        this.registerCallback(data.readString(), com.syvonix.lib.applet.ipc.IApiCallback.ApiCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 24:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Reads the string then the int as Proxy.onRegisteredMoreMenuItemClicked
                        // wrote them.
                        this.onRegisteredMoreMenuItemClicked(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 25:
                        data.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // The call has no result to return, so the reply holds only the exception
                        // status.
                        this.checkPermission(data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles reserved system
                        // codes and returns false for others; that false reaches the caller's
                        // transact and is what lets a Proxy fall back to defaultImpl.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the interface query with the descriptor without enforcing a token, since
                // this query carries none.
                reply.writeString("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                return true;
            }
        }

        /**
         * Sending side: each method builds a request parcel, performs a synchronous transact on
         * the remote binder and decodes the reply.
         */
        private static class Proxy implements FinAppAidlServer {
            /**
             * Public static and shared by all proxies and by Stub.getDefault; when set, it
             * receives calls that the remote side reports as unhandled.
             */
            public static FinAppAidlServer defaultImpl;
            /**
             * The binder of the remote Stub; every transaction is sent through it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so writing this object into
                // another parcel forwards the original remote binder.
                return this.remote;
            }

            @Override
            public void checkPermission(String appId) throws RemoteException {
                // Parcels come from the platform pool and are recycled in the finally block
                // whether or not transact or readException throws, so neither parcel may be used
                // after this method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must be the first value written, because enforceInterface on the
                    // receiving side reads it before any argument.
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(appId);
                    // Flags 0 make this a two-way call that blocks until the reply arrives; the
                    // fallback runs only when transact returns false and a default exists,
                    // otherwise readException rethrows any exception the server wrote.
                    if (!this.remote.transact(25, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().checkPermission(appId);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Declared without RemoteException, so the body catches every Throwable and rethrows
             * it through rethrowUnchecked, letting a RemoteException reach the caller unchanged
             * even though the signature does not name it.
             */
            @Override
            public void closeApp(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        _data.writeString(appId);
                        // Code 5 must match the closeApp case in onTransact.
                        if (!this.remote.transact(5, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().closeApp(appId);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    // The throw keyword only satisfies the compiler's flow analysis;
                    // rethrowUnchecked itself always throws and never returns a value.
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public Map getSettings(boolean data) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    // Starts at 0 so false is sent as 0 and true is changed to 1 below.
                    int flagValue = 0;

                    Map result;
                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        if (data) {
                            flagValue = 1;
                        }

                        _data.writeInt(flagValue);
                        if (!this.remote.transact(16, _data, _reply, 0) && Stub.getDefault() != null) {
                            // The fallback's return value is used directly and the reply parcel is
                            // never read.
                            result = Stub.getDefault().getSettings(data);
                        } else {
                            _reply.readException();
                            // readHashMap resolves the classes of map values through this proxy's
                            // class loader, and it must follow readException because the server
                            // wrote the status before the map.
                            result = _reply.readHashMap(this.getClass().getClassLoader());
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return result;
                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public Map getUserInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Map userInfo;
                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    if (!this.remote.transact(14, _data, _reply, 0) && Stub.getDefault() != null) {
                        userInfo = Stub.getDefault().getUserInfo();
                    } else {
                        _reply.readException();
                        userInfo = _reply.readHashMap(this.getClass().getClassLoader());
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return userInfo;
            }

            @Override
            public void hideApp(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        _data.writeString(appId);
                        // Code 3 is the hideApp case in onTransact.
                        if (!this.remote.transact(3, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().hideApp(appId);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void onRegisteredMoreMenuItemClicked(String id, int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    // The string then the int, the order onTransact case 24 reads them.
                    _data.writeString(id);
                    _data.writeInt(pos);
                    if (!this.remote.transact(24, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().onRegisteredMoreMenuItemClicked(id, pos);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void openPage(String uri) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        _data.writeString(uri);
                        // Code 4 is the openPage case in onTransact.
                        if (!this.remote.transact(4, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().openPage(uri);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void pauseTask(String appId, String path, int type, boolean isPrivate, String instanceId, long id) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    int flagValue = 0;

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");

                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(type);
                        // Encodes the boolean as 1 or 0 between the int type and the trailing
                        // string, matching case 21.
                        if (isPrivate) {
                            flagValue = 1;
                        }

                        _data.writeInt(flagValue);
                        _data.writeString(instanceId);
                        _data.writeLong(id);
                        // On fallback the original arguments, not the parcel, are passed to the
                        // default implementation.
                        if (!this.remote.transact(21, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().pauseTask(appId, path, type, isPrivate, instanceId, id);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void registerCallback(String apiName, IApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(apiName);
                    IBinder callbackBinder;
                    // A null callback is sent as a null binder, which the receiver turns back into
                    // null.
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    _data.writeStrongBinder(callbackBinder);
                    // Code 23 is the registerCallback case in onTransact.
                    if (!this.remote.transact(23, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().registerCallback(apiName, callback);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void registerListener(AppEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    IBinder listenerBinder;
                    // Only the listener's binder crosses the process boundary; the receiver sees a
                    // wrapper around it, not this object.
                    if (listener != null) {
                        listenerBinder = listener.asBinder();
                    } else {
                        listenerBinder = null;
                    }

                    _data.writeStrongBinder(listenerBinder);
                    if (!this.remote.transact(10, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().registerListener(listener);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void removeAppInfo(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        _data.writeString(appId);
                        // Code 12 is the removeAppInfo case in onTransact.
                        if (!this.remote.transact(12, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().removeAppInfo(appId);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void reportEvent(String id, String event, long longValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(id);
                    _data.writeString(event);
                    // Written after the two strings, as case 13 reads them.
                    _data.writeLong(longValue);
                    if (!this.remote.transact(13, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().reportEvent(id, event, longValue);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void resumeTask(String itemId, String prop, int subType, boolean flag, String extra, String url, long longValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int flagValue = 0;

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(itemId);
                    _data.writeString(prop);
                    _data.writeInt(subType);

                    // The boolean becomes int 1 or 0, written after subType and before the two
                    // trailing strings.
                    if (flag) {
                        flagValue = 1;
                    }

                    _data.writeInt(flagValue);
                    _data.writeString(extra);
                    _data.writeString(url);
                    _data.writeLong(longValue);
                    // Code 19 is the resumeTask case in onTransact.
                    if (!this.remote.transact(19, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().resumeTask(itemId, prop, subType, flag, extra, url, longValue);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void saveAppInfo(FinAppProcess info) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Writes 1 then the object's own parcel form, or 0 alone for null; case 1
                        // reads the marker first to decide whether to rebuild a FinAppProcess.
                        if (info != null) {
                            _data.writeInt(1);
                            // Flags 0 means an ordinary write, not a return-value write.
                            info.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }

                        if (!this.remote.transact(1, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().saveAppInfo(info);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void scheduleTask(String id, String prop, int subType, boolean flag, String extra, long longValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int flagValue = 0;

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");

                    _data.writeString(id);
                    _data.writeString(prop);
                    _data.writeInt(subType);
                    // Boolean encoded as 1 or 0, followed by one string and the long, matching
                    // case 18.
                    if (flag) {
                        flagValue = 1;
                    }

                    _data.writeInt(flagValue);
                    _data.writeString(extra);
                    _data.writeLong(longValue);
                    if (!this.remote.transact(18, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().scheduleTask(id, prop, subType, flag, extra, longValue);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void sendEvent(String appId, int refId, String event, String param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");

                    // Written in the order string, int, string, string, which case 8 reads back.
                    _data.writeString(appId);
                    _data.writeInt(refId);
                    _data.writeString(event);
                    _data.writeString(param);
                    if (!this.remote.transact(8, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().sendEvent(appId, refId, event, param);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void sendMessage(String appId, String methodName, String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    // Three strings in the order case 9 reads them.
                    _data.writeString(appId);
                    _data.writeString(methodName);
                    _data.writeString(params);
                    if (!this.remote.transact(9, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().sendMessage(appId, methodName, params);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void setAppInfo(FinAppProcess info) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Same presence-marker encoding as saveAppInfo, but sent under code 7 for
                        // setAppInfo.
                        if (info != null) {
                            _data.writeInt(1);
                            info.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }

                        if (!this.remote.transact(7, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().setAppInfo(info);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void setIcon(String msgId, Bitmap icon, IApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(msgId);
                    // The marker lets the receiver skip Bitmap decoding when no icon is sent.
                    if (icon != null) {
                        _data.writeInt(1);
                        icon.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The callback binder is written after the Bitmap, so the receiver can reach
                    // it only after consuming the optional image.
                    IBinder callbackBinder;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    _data.writeStrongBinder(callbackBinder);
                    if (!this.remote.transact(15, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().setIcon(msgId, icon, callback);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void startDownload(String itemId, String prop, int subType, boolean flag, String extra, String url, long longValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int flagValue = 0;

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(itemId);
                    _data.writeString(prop);
                    _data.writeInt(subType);

                    // Encoded like resumeTask, and sent under code 20 with the same field layout.
                    if (flag) {
                        flagValue = 1;
                    }

                    _data.writeInt(flagValue);
                    _data.writeString(extra);
                    _data.writeString(url);
                    _data.writeLong(longValue);
                    if (!this.remote.transact(20, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().startDownload(itemId, prop, subType, flag, extra, url, longValue);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUpload(String adapterId, String itemId, int action, boolean flag, String tag, String data, long size, String mimeType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Declared here and assigned inside the try, where it is set to 0 and raised to 1
                // for true.
                int flagValue;

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(adapterId);
                    _data.writeString(itemId);
                    _data.writeInt(action);
                    flagValue = 0;
                    if (flag) {
                        flagValue = 1;
                    }

                    _data.writeInt(flagValue);
                    _data.writeString(tag);
                    _data.writeString(data);
                    _data.writeLong(size);
                    _data.writeString(mimeType);
                    // Written as the inverse of the other methods' test, but equivalent: the reply
                    // is read when transact succeeded or no default exists, and only an unhandled
                    // call with a default set takes the fallback branch.
                    if (this.remote.transact(22, _data, _reply, 0) || Stub.getDefault() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefault().startUpload(adapterId, itemId, action, flag, tag, data, size, mimeType);
                        // Returning from inside try still runs the finally block, so both parcels
                        // are recycled on the fallback path too.
                        return;
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            // Rethrows any throwable, checked or not, without declaring it.
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // The cast to the type variable is unchecked and erased at runtime, so no
                // ClassCastException occurs; callers infer T as RuntimeException, which lets
                // checked exceptions pass without a throws clause.
                throw (T) thrown;
            }

            @Override
            public void stopApp(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        _data.writeString(appId);
                        // Code 2 is the stopApp case in onTransact.
                        if (!this.remote.transact(2, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().stopApp(appId);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void unregisterListener(AppEventListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        IBinder listenerBinder;
                        // Sends the listener's binder under code 11; a null listener goes as a
                        // null binder.
                        if (listener != null) {
                            listenerBinder = listener.asBinder();
                        } else {
                            listenerBinder = null;
                        }

                        _data.writeStrongBinder(listenerBinder);
                        if (!this.remote.transact(11, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().unregisterListener(listener);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void updateAppInfo(FinAppProcess info) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                        // Presence-marker encoding as in saveAppInfo, sent under code 6 for
                        // updateAppInfo.
                        if (info != null) {
                            _data.writeInt(1);
                            info.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }

                        if (!this.remote.transact(6, _data, _reply, 0) && Stub.getDefault() != null) {
                            Stub.getDefault().updateAppInfo(info);
                        } else {
                            _reply.readException();
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                } catch (Throwable t) {
                    throw rethrowUnchecked(t);
                }
            }

            @Override
            public void uploadRecord(String adapterId, String itemId, int action, boolean is5G, long timestamp, String tag, long size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppAidlServer");
                    _data.writeString(adapterId);
                    _data.writeString(itemId);
                    _data.writeInt(action);
                    // Boolean written as 1 or 0 between action and the first long, matching case
                    // 17.
                    int flagValue = 0;
                    if (is5G) {
                        flagValue = 1;
                    }

                    _data.writeInt(flagValue);
                    // The long goes before the string tag, unlike startDownload and startUpload,
                    // where strings come first.
                    _data.writeLong(timestamp);
                    _data.writeString(tag);
                    _data.writeLong(size);
                    // Code 17 is the uploadRecord case in onTransact.
                    if (!this.remote.transact(17, _data, _reply, 0) && Stub.getDefault() != null) {
                        Stub.getDefault().uploadRecord(adapterId, itemId, action, is5G, timestamp, tag, size);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

}
