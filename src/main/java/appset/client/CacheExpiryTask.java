/*
 * Clears the cache's storage once i_2.d().a() exceeds the cache's expiry time. An expiry time of
 * -1 returns at once and leaves the storage untouched.
 */
package appset.client;

final class CacheExpiryTask
        implements Runnable {

    final AppSetCache cache;

    CacheExpiryTask(
            AppSetCache cache,
            DecorationLayout unused
    ) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        long expiryTime =
                cache.getExpiryTime();

        if (expiryTime == -1L)
            return;

        if (com.google.android.gms.common.util.i_2.d()
                .a() > expiryTime) {
            AppSetCache.clearStorage(AppSetCache.storageOf(cache));
        }
    }
}
