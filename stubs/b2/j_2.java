// Stand-in for Google Play services Tasks' Task (the name the code calls): complete when made; listeners run on the main looper.
package b2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class j_2<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final T result;
    private final Exception exception;

    private j_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> j_2<T> forResult(T result) {
        return new j_2<>(result, null);
    }

    public static <T> j_2<T> forException(Exception exception) {
        return new j_2<>(null, exception);
    }

    /** isSuccessful */
    public boolean r() {
        return exception == null;
    }

    /** getResult */
    public T n() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    Exception exception() {
        return exception;
    }

    /** addOnCompleteListener */
    public j_2<T> c(e_2<T> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    /** addOnCompleteListener(Activity, listener) */
    public j_2<T> b(Activity activity, e_2<T> listener) {
        return c(listener);
    }

    /** addOnSuccessListener */
    public j_2<T> g(g_2<T> listener) {
        if (exception == null) MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    /** addOnFailureListener */
    public j_2<T> e(f_2 listener) {
        if (exception != null) MAIN.post(() -> listener.c(exception));
        return this;
    }

    /** continueWith: the continuation runs at once, as this task is already complete. */
    public <R> j_2<R> i(b_2<T, R> continuation) {
        try {
            return forResult(continuation.a(this));
        } catch (Exception e) {
            return forException(e);
        }
    }
}
