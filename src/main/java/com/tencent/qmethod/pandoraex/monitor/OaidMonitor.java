/*
 * Records each binder transaction with its code before forwarding it; for example, code 1 gives
 * "transact#1". The parcel helpers only forward and record nothing.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder calls to device-id services, recorded. */
public class OaidMonitor {
    public static boolean binderTransact(IBinder binder, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        ApiCallRecorder.record("oaid", "transact#" + code);
        return binder.transact(code, data, reply, flags);
    }

    public static void parcelRecycle(Parcel parcel) {
        parcel.recycle();
    }

    public static void writeParcelToken(Parcel parcel, String token) {
        parcel.writeInterfaceToken(token);
    }
}
