/*
 * Defines a one-method Binder callback that carries a result code, a message and a data string
 * across processes. Stub is the receiving side: a service implements onComplete, and onTransact
 * unpacks incoming calls into it. Proxy is the sending side: it packs the three arguments into a
 * Parcel and transacts them one-way. asInterface chooses between the local object and a Proxy.
 */
package com.melnotro.sdk.android.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteInterfaceCallback extends IInterface {
    public void onComplete(int resultCode, String msg, String data) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteInterfaceCallback {

        private static final String DESCRIPTOR = "com.melnotro.sdk.android.remote.IRemoteInterfaceCallback";

        static final int TRANSACTION_onComplete = Binder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteInterfaceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A Binder from the same process yields the local implementation directly, so calls
            // skip parceling altogether.
            if (iin != null && iin instanceof IRemoteInterfaceCallback) {
                return (IRemoteInterfaceCallback) iin;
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
                case TRANSACTION_onComplete: {
                    // Reads must follow the order in which Proxy writes: interface token, int,
                    // then two strings. Nothing is written to reply because the call is one-way.
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    String msg = data.readString();
                    String msgData = data.readString();
                    this.onComplete(resultCode, msg, msgData);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteInterfaceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onComplete(int resultCode, String msg, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resultCode);
                    _data.writeString(msg);
                    _data.writeString(data);
                    // FLAG_ONEWAY returns without waiting for the remote side, so no reply parcel
                    // is passed, and exceptions thrown by the remote onComplete do not reach this
                    // caller.
                    mRemote.transact(TRANSACTION_onComplete, _data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even when transact throws, returning it to the pool.
                    _data.recycle();
                }
            }
        }
    }
}
