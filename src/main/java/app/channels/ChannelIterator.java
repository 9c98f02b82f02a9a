/*
 * Iteration over a channel: a hasNext that takes a continuation, then next.
 */
package app.channels;

public interface ChannelIterator {
    Object hasNext(continuations.Continuation continuation);

    Object next();
}
