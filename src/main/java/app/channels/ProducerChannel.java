/*
 * Producer coroutine that closes its channel when it ends: a normal result closes it with no
 * cause, and an ending reported through onClosed closes it with that throwable. If that close
 * returns false and the failure was not handled, the throwable goes to the context's exception
 * handling.
 */
package app.channels;

import coroutines.CoroutineExceptions;

final class ProducerChannel extends DelegatingChannel implements ProducerScope {
    public ProducerChannel(continuations.CoroutineContext context, Channel channel) {
        super(context, channel, true, true);
    }

    @Override
    protected void onClosed(Throwable th, boolean handled) {
        if (!getChannel().close(th) && !handled) {
            CoroutineExceptions.handle(getContext(), th);
        }
    }

    @Override
    public void onReceive(Object obj) {
        onReceiveUnit((kotlin.s_2) obj);
    }

    protected void onReceiveUnit(kotlin.s_2 value) {
        SendChannel.SendDefaults.closeWithDefaults(getChannel(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
