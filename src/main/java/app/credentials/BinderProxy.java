/*
 * Client-side base for a Binder interface: a subclass gets a parcel from newRequest, which already
 * carries the interface token, writes its arguments, then passes it to transact. transact sends
 * it, rethrows any exception the remote side wrote into the reply, and recycles both parcels.
 */
package app.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected BinderProxy(IBinder binder, String interfaceDescriptor) {
        this.binder = binder;
        this.descriptor = interfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequest() {
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transact(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // The request parcel is recycled here even on failure, so callers must not touch it
            // after transact.
            data.recycle();
            reply.recycle();
        }
    }
}
