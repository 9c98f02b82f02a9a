/*
 * Static entry points that forward consumed-channel cancellation to ConsumeHelper and unchecked
 * sends to SendHelper.
 */
package app.channels;

public abstract class ChannelUtils {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable th) {
        ConsumeHelper.cancelConsumed(receiveChannel, th);
    }

    public static final Object sendUnchecked(SendChannel sendChannel, Object obj) {
        return SendHelper.send(sendChannel, obj);
    }
}
