package appset.client;

import android.os.IInterface;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

/**
 * Delivers the result of an app set ID request, implemented through AppSetCallbackSkeleton.
 */
public interface AppSetCallback extends IInterface {
    /**
     * Callback method for retrieving app set ID.
     *
     * @param status The status of the operation.
     * @param result The result of the request, may be null.
     */
    void onResult(Status status, zzc result);

}
