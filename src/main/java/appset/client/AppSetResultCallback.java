/*
 * Receives the service's answer and passes it to s_2.a, together with the completion source from
 * the request. A non-null result is repacked as a d1.c_2 from zzb() and then zza(); a null result
 * passes null info along with the status.
 */
package appset.client;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;
import m1.s_2;

final class AppSetResultCallback
        extends AppSetCallbackSkeleton {

    final com.google.android.gms.tasks.TaskCompletionSource callback;

    AppSetResultCallback(AppSetClient outer, com.google.android.gms.tasks.TaskCompletionSource callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onResult(Status status, zzc result) {

        d1.c_2 info = null;

        if (result != null) {
            info = new d1.c_2(
                    result.zzb(),
                    result.zza()
            );
        }

        s_2.a(
                status,
                info,
                this.callback
        );
    }
}
