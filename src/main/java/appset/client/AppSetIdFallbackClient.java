/*
 * Offers the app set ID from two sources: an AppSetClient tried first, and an AppSetCache used
 * when the first fails in certain ways. a() chains on the primary's task. When that task failed
 * with an l1.a_2, its status code decides whether to ask the cache, replace the error with a
 * readable message, or pass the failure on.
 */
package appset.client;

import android.content.Context;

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
    public final com.google.android.gms.tasks.Task a() {
        return this.primary.a().continueWithTask(task -> {
            // A successful or cancelled task, or one whose exception is not an l1.a_2, is returned
            // unchanged.
            if (!task.isSuccessful() && !task.isCanceled()) {
                Exception exception = task.getException();
                if (exception instanceof l1.a_2) {
                    int statusCode = ((l1.a_2) exception).b();
                    // Codes 43001, 43002, 43003 and 17 all go to the cache. Codes 43000 and 15
                    // become a plain Exception with a message, and any other code returns the
                    // original failed task. For example, 43002 passes the 43001 test, then fails
                    // the 43002 test, so the cache's task is returned.
                    if (statusCode != 43001) {
                        if (statusCode != 43002) {
                            if (statusCode != 43003) {
                                if (statusCode == 17) {
                                    return this.fallback.a();
                                }

                                if (statusCode == 43000) {
                                    task = com.google.android.gms.tasks.Tasks.forException(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                                } else if (statusCode == 15) {
                                    task = com.google.android.gms.tasks.Tasks.forException(new Exception("The operation to get app set ID timed out. Please try again later."));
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
