/*
 * Server-side base for a Binder interface: the constructor registers this object under its
 * descriptor, and onTransact routes each call. Codes above 0xFFFFFF go to Binder's own handling
 * first; lower codes must carry a matching interface token. Anything not handled is passed to the
 * subclass's dispatchTransact.
 */
package app.credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    protected BinderStub(String interfaceDescriptor) {
        this.attachInterface(this, interfaceDescriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags
    ) throws RemoteException {

        final boolean handled;
        // Codes up to 0xFFFFFF are the range for user-defined calls. Higher ones are platform
        // transactions handled by Binder itself.
        if (code > 0xFF_FFFF) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the caller wrote a different descriptor, so
            // dispatchTransact never sees a mismatched request.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }

        if (handled) return true;
        return dispatchTransact(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags
    );
}
