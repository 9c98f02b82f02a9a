/*
 * Runs once the call built by AppSetClient has a connected client and a completion source. It
 * sends a zza built from two nulls to the service, together with an AppSetResultCallback that
 * completes that source.
 */
package appset.client;

import com.google.android.gms.appset.zza;

public final class AppSetRequestRunner implements m1.n_2 {
    public final AppSetClient client;

    public AppSetRequestRunner(AppSetClient client) {
        this.client = client;
    }

    @Override
    public final void accept(Object remoteClient, Object completion) {
        AppSetClient outer = this.client;
        // These casts throw ClassCastException unless remoteClient is the AppSetGmsClient that
        // ClientFactory creates and getService returns an AppSetProxy.
        com.google.android.gms.common.internal.b_2 gmsClient = (AppSetGmsClient) remoteClient;
        com.google.android.gms.tasks.TaskCompletionSource completionSource = (com.google.android.gms.tasks.TaskCompletionSource) completion;
        zza request = new zza(null, null);
        ((AppSetProxy) gmsClient.getService()).requestAppSetId(request, new AppSetResultCallback(outer, completionSource));
    }
}
