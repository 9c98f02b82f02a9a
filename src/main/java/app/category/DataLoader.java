package app.category;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.decor.DecorStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background loader for decor counts. Runs on a single-thread executor
 * and delivers the result to the main thread.
 */
public final class DataLoader {

    /**
     * One worker thread runs loads in submission order. Posted callbacks keep that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Callback delivered on the main thread after counts load. */
    public interface LoadCallback {
        void onLoaded(DecorData data);
    }

    /**
     * Loads counts asynchronously and posts results to the main thread.
     */
    public void loadCounts(Context context, LoadCallback callback) {
        // The application context keeps the background task from holding the caller's context.
        final Context appCtx = context.getApplicationContext();
        executor.execute(() -> {
            DecorData data = new DecorData(
                    DecorStore.getSmallCounts(appCtx),
                    DecorStore.getBigCounts(appCtx),
                    DecorStore.getHangCounts(appCtx),
                    DecorStore.getRugCounts(appCtx),
                    DecorStore.getWallCounts(appCtx),
                    DecorStore.getFloorCounts(appCtx)
            );
            // All DecorStore reads finish off the main thread before one callback is posted.
            mainHandler.post(() -> callback.onLoaded(data));
        });
    }
}
