/*
 * Hands out a PendingResult that has already succeeded and holds a new device-clock AppTimeSource;
 * the context is not used.
 */
package timesource;

import android.content.Context;

import tasks.PendingResult;

/**
 * Hands out the program's AppTimeSource.
 */
public final class AppTimeSourceProvider {
    private AppTimeSourceProvider() {}

    public static PendingResult getClient(Context context) {
        return new PendingResult(true, new AppTimeSource());
    }
}
