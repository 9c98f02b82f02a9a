/*
 * A coroutine that is also a channel: send, receive, poll, close, iteration and the other channel
 * calls are forwarded to a wrapped channel, while cancellation is handled here. Cancelling turns
 * the cause into a CancellationException, cancels the wrapped channel and then the coroutine with
 * that same exception. Subclasses reach the wrapped channel through getChannel.
 */
package app.channels;

import coroutines.CoroutineBase;
import coroutines.JobBase;
import coroutines.JobCancellationException;

import java.util.concurrent.CancellationException;

public abstract class DelegatingChannel extends CoroutineBase implements Channel {
    /**
     * Wrapped channel that receives the forwarded calls; set once in the constructor.
     */
    private final Channel channel;

    /**
     * initParentJob and active are passed straight to CoroutineBase.
     */
    public DelegatingChannel(continuations.CoroutineContext context, Channel channel, boolean initParentJob, boolean active) {
        super(context, initParentJob, active);
        this.channel = channel;
    }

    @Override
    public void cancelInternal(Throwable th) {
        // One exception is built and given to both the wrapped channel and cancelCoroutine, so
        // both see the same cause; the channel is cancelled first.
        CancellationException exception = JobBase.toCancellationException(this, th, null, 1, null);
        this.channel.cancel(exception);
        cancelCoroutine(exception);
    }

    protected final Channel getChannel() {
        return this.channel;
    }

    @Override // app.channels.ReceiveChannel
    public final void cancel(CancellationException cancellationException) {
        // A coroutine already reported as cancelled ignores further calls, so a repeated cancel
        // does not reach cancelInternal again.
        if (isCancelled()) {
            return;
        }
        // A null cause is replaced by a JobCancellationException built from this coroutine's
        // cancellation message, so cancelInternal never receives null from here.
        if (cancellationException == null) {
            cancellationException = new JobCancellationException(JobBase.cancellationMessage(this), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override // app.channels.SendChannel
    public void invokeOnClose(functions.Callback handler) {
        this.channel.invokeOnClose(handler);
    }

    @Override // app.channels.ReceiveChannel
    public Object poll() {
        return this.channel.poll();
    }

    @Override // app.channels.ReceiveChannel
    public ChannelIterator iterator() {
        return this.channel.iterator();
    }

    @Override // app.channels.ReceiveChannel
    public Object receive(continuations.Continuation continuation) {
        // The wrapped channel's result is returned unchanged after the marker call.
        Object result = this.channel.receive(continuation);
        intrinsics.CoroutineIntrinsics.suspendedMarker();
        return result;
    }

    @Override // app.channels.SendChannel
    public Object send(Object obj, continuations.Continuation continuation) {
        return this.channel.send(obj, continuation);
    }

    @Override // app.channels.SendChannel
    public boolean close(Throwable th) {
        return this.channel.close(th);
    }

    @Override // app.channels.ReceiveChannel
    public Object receiveOrNull(continuations.Continuation continuation) {
        return this.channel.receiveOrNull(continuation);
    }

    @Override // app.channels.SendChannel
    public Object trySend(Object obj) {
        return this.channel.trySend(obj);
    }

    @Override // app.channels.SendChannel
    public boolean isClosedForSend() {
        return this.channel.isClosedForSend();
    }
}
