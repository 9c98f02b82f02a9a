/*
 * Holds a suspended waiter handler and renders it as WaiterEB(handler) in toString.
 */
package app.channels;

import coroutines.SuspendedWaiter;

final class Waiter {
    public final SuspendedWaiter handler;

    public Waiter(SuspendedWaiter handler) {
        this.handler = handler;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.handler + ')';
    }
}
