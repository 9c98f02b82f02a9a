/*
 * Cancels a receive channel once its consumer is done, turning the outcome into the cancel cause:
 * a null throwable cancels with null, a CancellationException is passed through as is, and any
 * other throwable is wrapped by CancellationExceptions.create with a fixed message.
 */
package app.channels;

import coroutines.CancellationExceptions;

import java.util.concurrent.CancellationException;

abstract class ConsumeHelper {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable th) {
        CancellationException cancellationException = null;
        if (th != null) {
            CancellationException cancellationException2 = th instanceof CancellationException ? (CancellationException) th : null;
            if (cancellationException2 == null) {
                cancellationException = CancellationExceptions.create("Channel was consumed, consumer had failed", th);
            } else {
                cancellationException = cancellationException2;
            }
        }
        receiveChannel.cancel(cancellationException);
    }
}
