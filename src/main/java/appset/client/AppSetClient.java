/*
 * Client for the AppSet.API. a() calls availability.j with the context and 212800000. Only a zero
 * result builds a call through g, whose AppSetRequestRunner sends the request; any other result
 * returns a task that has already failed with an l1.a_2 carrying Status 17. AppSetIdFallbackClient
 * answers that code by asking its cache.
 */
package appset.client;

import android.content.Context;
import com.google.android.gms.common.api.Status;

public final class AppSetClient extends com.google.android.gms.common.api.b_2 implements d1.b_2 {
    private static final com.google.android.gms.common.api.a_2.g_2 clientBuilder = new com.google.android.gms.common.api.a_2.g_2();
    private static final com.google.android.gms.common.api.a_2.a_3 clientFactory = new ClientFactory();
    /**
     * Ties the name AppSet.API to ClientFactory, which creates the AppSetGmsClient that
     * AppSetRequestRunner later casts to.
     */
    private static final com.google.android.gms.common.api.a_2 appSetApi = new com.google.android.gms.common.api.a_2("AppSet.API", clientFactory, clientBuilder);
    private final Context context;
    private final com.google.android.gms.common.f_2 availability;

    AppSetClient(Context context, com.google.android.gms.common.f_2 availability) {
        super(context, appSetApi, com.google.android.gms.common.api.a_2.d_2.h, com.google.android.gms.common.api.b_2.a_2.c);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final com.google.android.gms.tasks.Task a() {
        return this.availability.j(this.context, 212800000) == 0 ? this.g(m1.r_2.a().d(d1.f_2.a).b(new AppSetRequestRunner(this)).c(false).e(27601).a()) : com.google.android.gms.tasks.Tasks.forException(new l1.a_2(new Status(17)));
    }
}
