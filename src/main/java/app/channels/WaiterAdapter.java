/*
 * Adapts a cancellable continuation to the SuspendedWaiter interface, passing each dispatch of a
 * segment and index straight to the wrapped continuation.
 */
package app.channels;

import coroutines.SuspendedWaiter;

import internal.Segment;

final class WaiterAdapter implements SuspendedWaiter {
    public final coroutines.CancellableContinuation target;

    public WaiterAdapter(coroutines.CancellableContinuation target) {
        this.target = target;
    }

    @Override // coroutines.SuspendedWaiter
    public void dispatch(Segment segment, int i2) {
        this.target.dispatch(segment, i2);
    }
}
