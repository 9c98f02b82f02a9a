/*
 * Sending side of a channel with a send that takes a continuation, trySend, close and close
 * handlers. SendDefaults.closeWithDefaults passes a null cause when bit 1 of the mask is set and
 * rejects any non-null last argument.
 */
package app.channels;

public interface SendChannel {
    void invokeOnClose(functions.Callback handler);

    Object send(Object obj, continuations.Continuation continuation);

    boolean close(Throwable th);

    boolean isClosedForSend();

    Object trySend(Object obj);

    public static abstract class SendDefaults {
        public static boolean closeWithDefaults(SendChannel sendChannel, Throwable th, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            if ((i2 & 1) != 0) {
                th = null;
            }
            return sendChannel.close(th);
        }
    }
}
