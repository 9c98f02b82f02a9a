// Stand-in for Google Play services Tasks' Tasks (the name the code calls): await of a task that is already complete.
package b2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class m_2 {
    private m_2() {}

    /** await(task, timeout, unit) */
    public static <T> T b(j_2<T> task, long timeout, TimeUnit unit) throws ExecutionException {
        if (!task.r()) throw new ExecutionException(task.exception());
        return task.n();
    }
}
