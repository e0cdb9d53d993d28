/*
 * Defines a Binder interface with a single call that reports download progress across processes.
 * The receiving side extends Stub, which unpacks incoming transactions into onProgress. A caller
 * in another process gets a Proxy from asInterface, and the Proxy packs the same call into a
 * Parcel. Both sides must agree on DESCRIPTOR and on the argument order: int, then long, then
 * long.
 */
package net.veltalio.watch.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadListener extends IInterface {

    abstract class Stub extends Binder implements DownloadListener {

        private static final String DESCRIPTOR = "net.veltalio.watch.lib.download.IDownloadListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, which skips marshalling;
         * otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static DownloadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DownloadListener) {
                return (DownloadListener) iin;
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
                // Answers descriptor queries, so a caller can check which interface the binder
                // serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    // Throws SecurityException if the caller's interface token does not match
                    // DESCRIPTOR; the reads below must follow the Proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    this.onProgress(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DownloadListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onProgress(int action, long downloaded, long total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeLong(downloaded);
                    _data.writeLong(total);
                    // Flags 0 make the call synchronous, so the caller blocks until the remote
                    // onProgress returns; readException then rethrows any exception the remote
                    // side reported.
                    this.remote.transact(TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);

    }

    void onProgress(int action, long downloaded, long total) throws RemoteException;
}
