/*
 * asInterface returns null for a null binder. It returns the local object when the binder lives in
 * this process and implements AdIdService, and otherwise wraps the binder in an AdIdProxy.
 */
package identifier.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdStub extends BaseStub implements AdIdService {

    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface =
                binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iface instanceof AdIdService) {
            return (AdIdService) iface;
        }
        return new AdIdProxy(binder);
    }
}
