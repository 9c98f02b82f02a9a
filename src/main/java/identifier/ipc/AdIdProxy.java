/*
 * Client-side proxy for the advertising ID service. Each method writes its arguments after the
 * interface token, sends a fixed code through transactAndRead, reads one value and recycles the
 * reply. getAdId uses code 1, setAdTrackingLimited code 2, and isAdTrackingLimited code 6. The
 * reply must be read before it is recycled, because transactAndRead returns it unrecycled.
 */
package identifier.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdProxy extends BaseProxy implements AdIdService {
    AdIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setAdTrackingLimited(boolean flag) throws RemoteException {
        Parcel data = obtainRequestParcel();
        ParcelUtils.writeBoolean(data, flag);
        Parcel reply = transactAndRead(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdId() throws RemoteException {
        Parcel reply = transactAndRead(1, obtainRequestParcel());
        String adId = reply.readString();
        reply.recycle();
        return adId;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel reply = transactAndRead(6, obtainRequestParcel());
        boolean tracking = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return tracking;
    }
}
