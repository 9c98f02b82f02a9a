/*
 * Client for the Google Play services credentials service. It supplies the start action and the
 * interface descriptor as strings, and turns a returned binder into a CredentialsService, either
 * the local object or a CredentialsServiceProxy. It returns a Bundle built from options that are
 * fixed in the constructor. Those options are built from the given credentialsOptions, or from
 * e1.a_2.a_3.u when that is null, together with a fresh random token.
 */
package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class CredentialsClient extends com.google.android.gms.common.internal.c_2 {

    private final e1.a_2.a_3 options;

    public CredentialsClient(
            Context context,
            Looper looper,
            o1.c_2 clientOptions,
            e1.a_2.a_3 credentialsOptions,
            GoogleApiClient.b_2 callbacks,
            GoogleApiClient.c_2 listener

    ) {
        super(context, looper, 68, clientOptions, callbacks, listener);
        // RandomToken.generate() runs once per instance, so every client gets its own token, and j
        // keeps returning the options that carry it.
        this.options = new e1.a_2.a_3.a_4(
                credentialsOptions == null
                        ? e1.a_2.a_3.u
                        : credentialsOptions
        ).a(RandomToken.generate()).b();
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    protected final String n() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    protected final String m() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final IInterface g(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) return null;
        final IInterface interf =
                iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // queryLocalInterface returns the local object when the service lives in this process,
        // which avoids Binder marshalling. Otherwise calls go through a new
        // CredentialsServiceProxy.
        if (interf instanceof CredentialsService)
            return (CredentialsService) interf;
        else return new CredentialsServiceProxy(iBinder);
    }

    @Override
    protected final Bundle j() {
        return options.a();
    }
}
