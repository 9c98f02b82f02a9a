/*
 * Receiving side of a channel: cancel, poll without a continuation, iteration, and receive calls
 * that take a continuation.
 */
package app.channels;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
    void cancel(CancellationException cancellationException);

    Object poll();

    ChannelIterator iterator();

    Object receive(continuations.Continuation continuation);

    Object receiveOrNull(continuations.Continuation continuation);
}
