/*
 * Defines a Binder interface with one call, start, that hands a DownloadTask and an optional
 * progress listener to a download manager, possibly in another process. The Proxy writes the task
 * as a presence int followed by its Parcelable fields, then writes the listener as a binder. The
 * Stub reads them back in that order and calls start on the implementation. Because the listener
 * travels as a binder, the manager reaches back into the caller's process through
 * DownloadListener's Proxy when it calls onProgress.
 */
package net.veltalio.watch.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @see DownloadTask
 * @see DownloadListener
 */
public interface IDownloadManager extends IInterface {

    abstract class Stub extends Binder implements IDownloadManager {

        private static final String DESCRIPTOR = "net.veltalio.watch.lib.download.IDownloadManager";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Works like DownloadListener.Stub.asInterface: it returns the local object when
         * in-process, a Proxy otherwise, and null for a null binder.
         */
        public static IDownloadManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadManager) {
                return (IDownloadManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask _arg0;
                    // A leading 0 means the caller sent a null task; a 1 means DownloadTask fields
                    // follow.
                    if ((0 != data.readInt())) {
                        _arg0 = DownloadTask.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    DownloadListener _arg1;
                    // A null binder yields a null listener, matching a caller that passed none.
                    _arg1 = DownloadListener.Stub.asInterface(data.readStrongBinder());
                    this.start(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void start(DownloadTask task, DownloadListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence int must come first, because the Stub reads it before deciding
                    // whether to parse task fields.
                    if (task != null) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Only the listener's binder is sent; the receiving side wraps it again with
                    // asInterface.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Synchronous: this blocks until start returns in the remote process, and
                    // readException rethrows any exception it raised.
                    this.remote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);

    }

    /**
     * @param listener  can be null if does not interested in actions
     */
    void start(DownloadTask task, DownloadListener listener) throws RemoteException;
}
