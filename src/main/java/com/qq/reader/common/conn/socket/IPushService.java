/*
 * Defines a Binder IPC interface with a single call that hands a push message string to another
 * process. Stub is the receiving side: it checks the transaction code, verifies the interface
 * token, reads the string and passes it to the subclass's onPushMessage. Proxy is the calling
 * side: it writes the token and string into a Parcel and sends transaction code 1 through its
 * remote binder. Default is a do-nothing implementation.
 */
package com.qq.reader.common.conn.socket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushService extends IInterface {
    void onPushMessage(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IPushService {
        public static IPushService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public Stub() {
            attachInterface(this, "com.qq.reader.common.conn.socket.IPushService");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 1 carries a push message. INTERFACE_TRANSACTION answers with the
            // descriptor so a caller can check which interface this binder implements, and any
            // other code goes to Binder's default handling.
            if (code != 1) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString("com.qq.reader.common.conn.socket.IPushService");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // The token must be read before the string because Proxy writes it first;
            // enforceInterface throws if the descriptor does not match.
            data.enforceInterface("com.qq.reader.common.conn.socket.IPushService");
            onPushMessage(data.readString());
            // Marks the reply as successful, so the caller's readException returns without
            // throwing.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPushService {
            public static IPushService defaultImpl;
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.qq.reader.common.conn.socket.IPushService
            public void onPushMessage(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.qq.reader.common.conn.socket.IPushService");
                    obtain.writeString(str);
                    // When transact returns false and a fallback implementation is set, the
                    // message is delivered to that fallback in this process. Otherwise
                    // readException rethrows any exception the remote side wrote into the reply.
                    if (!this.remote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPushMessage(str);
                    } else {
                        obtain2.readException();
                    }
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * asBinder returns null and onPushMessage ignores its message.
     */
    public static class Default implements IPushService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.qq.reader.common.conn.socket.IPushService
        public void onPushMessage(String str) throws RemoteException {
        }
    }
}
