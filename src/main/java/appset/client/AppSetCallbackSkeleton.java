/*
 * Turns incoming callback transactions into onResult calls. For code 1 it reads a Status and then
 * a zzc parcelable, in that order, passes both to the subclass's onResult and reports the
 * transaction as handled; any other code returns false.
 */
package appset.client;

import android.os.Parcel;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetCallbackSkeleton extends AppSetCallbackStub implements AppSetCallback {

    public AppSetCallbackSkeleton() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    protected final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // code 1: onResult
            Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
            zzc result = (zzc) ParcelUtils.readParcelable(data, zzc.CREATOR);
            this.onResult(status, result);
            return true;
        }
        return false;
    }
}
