/*
 * Base for client-side Binder proxies to the app set service. A subclass gets a request Parcel
 * from obtainRequestParcel with the interface token already written, adds its arguments, and
 * passes it to transact. transact sends it synchronously, rethrows any exception the remote side
 * wrote into the reply, and recycles both parcels whether or not the call succeeds.
 */
package appset.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppSetBaseProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AppSetBaseProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    protected final Parcel obtainRequestParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    protected final void transact(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                binder.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as RemoteException undeclared
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
