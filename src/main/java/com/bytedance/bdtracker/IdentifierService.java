/*
 * Defines a Binder interface with two calls, one for the OAID string and one for a support flag,
 * with both sides of the AIDL-style protocol written by hand. asInterface returns the local object
 * when the binder lives in this process and otherwise wraps the binder in a proxy. The proxy
 * writes the interface token, sends transaction 1 for getOaid or transaction 2 for isSupported,
 * and reads the reply. On the stub side, onTransact checks the token, calls the matching method
 * and writes the result in the same order.
 */
package com.bytedance.bdtracker;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdentifierService extends IInterface {

    boolean isSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    abstract class IdentifierServiceStub extends Binder implements IdentifierService {
        /**
         * Returns null for a null binder. The local lookup uses the same descriptor string that
         * the proxy writes and onTransact enforces, so all of them must change together.
         */
        public static IdentifierService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface iin = service.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if ((iin != null) && (iin instanceof IdentifierService)) {
                return (IdentifierService) iin;
            }
            return new IdentifierServiceProxy(service);
        }

        /**
         * Each case must read and write in the same order as the matching proxy method: token
         * check, method call, no-exception marker, then the value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    String oaid = getOaid();
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    boolean isLimitAdTrackingEnabled = isSupported();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy reads
                    // any non-zero value as true.
                    reply.writeInt(isLimitAdTrackingEnabled ? 1 : 0);
                    return true;
                }
                // Answers the framework's descriptor query with the same interface name.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final class IdentifierServiceProxy implements IdentifierService {
            private IBinder remote;

            IdentifierServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final String getOaid() throws RemoteException {
                // Both parcels come from Parcel.obtain and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // value is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
