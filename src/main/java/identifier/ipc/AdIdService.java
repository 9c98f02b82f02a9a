/*
 * Calls on the advertising ID service; each may throw RemoteException when the remote call fails.
 */
package identifier.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    boolean setAdTrackingLimited(boolean flag) throws RemoteException;

    String getAdId() throws RemoteException;

    boolean isAdTrackingLimited() throws RemoteException;
}
