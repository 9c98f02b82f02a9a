package appset.client;

import android.content.Context;

/**
 * Asks the service first and answers from the local cache when the service cannot.
 */
public final class AppSetIdFallbackClient implements d1.b_2 {
    private final d1.b_2 fallback;
    private final d1.b_2 primary;

    public AppSetIdFallbackClient(Context context) {

        com.google.android.gms.common.f_2 availability = com.google.android.gms.common.f_2.h();
        AppSetClient client = new AppSetClient(context, availability);
        this.primary = client;
        AppSetCache cache = AppSetCache.create(context);
        this.fallback = cache;
    }

    @Override
    public final b2.j_2 a() {
        return this.primary.a().k(task -> {
            // A task for which r() or p() holds, or whose exception is not an l1.a_2, is returned
            // unchanged.
            if (!task.r() && !task.p()) {
                Exception exception = task.m();
                if (exception instanceof l1.a_2) {
                    int statusCode = ((l1.a_2) exception).b();
                    // Status codes 43001, 43002, 43003 and 17 switch to the cache; 17 is also the
                    // code AppSetClient.a() fails with itself.
                    if (statusCode != 43001) {
                        if (statusCode != 43002) {
                            if (statusCode != 43003) {
                                if (statusCode == 17) {
                                    return this.fallback.a();
                                }

                                // Codes 43000 and 15 are replaced by failures with readable
                                // messages; any other code passes through unchanged.
                                if (statusCode == 43000) {
                                    task = b2.m_2.e(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                                } else if (statusCode == 15) {
                                    task = b2.m_2.e(new Exception("The operation to get app set ID timed out. Please try again later."));
                                }
                                return task;
                            }

                            return this.fallback.a();
                        }

                        return this.fallback.a();
                    }

                    return this.fallback.a();
                }
            }

            return task;
        });
    }
}
