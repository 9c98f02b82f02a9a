/*
 * Binder base for callback objects that the remote service calls into. attachInterface registers
 * the object as its own local interface, so an in-process lookup gets the object itself.
 * onTransact lets Binder try codes above 0xFFFFFF first; for ordinary codes it checks the
 * interface token, then passes the transaction to dispatchTransact.
 */
package appset.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppSetCallbackStub extends Binder implements IInterface {

    protected AppSetCallbackStub(String s) {
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 0xFFFFFF is Binder's last user transaction code; higher codes are system transactions
        // such as interface queries and pings, which Binder.onTransact answers.
        if (code > 0xFFFFFF) {
            // codes above the user range go to Binder's own handling first
            boolean handled = super.onTransact(code, data, reply, flags);
            if (handled) {
                return true;
            }
            // fallthrough to dispatch
        } else {
            // enforce interface token
            data.enforceInterface(getInterfaceDescriptor());
        }

        // dispatch to concrete implementation
        return dispatchTransact(code, data, reply, flags);
    }

    /**
     * Returns true only when the code was recognised and handled.
     */
    protected abstract boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags);
}
