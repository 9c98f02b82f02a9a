/*
 * Maps a requested capacity and overflow policy to a BufferedChannel or a ConflatedChannel,
 * treating -2, -1, 0 and Integer.MAX_VALUE as special capacities.
 */
package app.channels;

public abstract class ChannelFactory {
    public static final Channel createChannel(int cap, BufferOverflow onBufferOverflow, functions.Callback onUndeliveredElement) {
        // A capacity of -2 asks for the default size: with SUSPEND it builds a BufferedChannel of
        // Channel.DEFAULT's buffer size, otherwise a one-element ConflatedChannel with the given
        // policy.
        if (cap != -2) {
            // A capacity of -1 yields a one-element ConflatedChannel dropping the oldest element,
            // and it is accepted only with SUSPEND; any other policy throws.
            if (cap != -1) {
                // A capacity of 0 gives a zero-capacity BufferedChannel under SUSPEND, else a
                // one-element ConflatedChannel with the given policy.
                if (cap != 0) {
                    // Integer.MAX_VALUE ignores the policy and builds a BufferedChannel of that
                    // capacity; any other capacity, such as 10 with DROP_OLDEST, becomes
                    // ConflatedChannel(10, DROP_OLDEST).
                    if (cap != Integer.MAX_VALUE) {
                        if (onBufferOverflow == BufferOverflow.SUSPEND) {
                            return new BufferedChannel(cap, onUndeliveredElement);
                        }
                        return new ConflatedChannel(cap, onBufferOverflow, onUndeliveredElement);
                    }
                    return new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement);
                } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    return new BufferedChannel(0, onUndeliveredElement);
                } else {
                    return new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
                }
            }
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
                return new ConflatedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            }
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            return new BufferedChannel(Channel.DEFAULT.getDefaultBuffer(), onUndeliveredElement);
        } else {
            return new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
        }
    }

    public static Channel createChannelDefault(int cap, BufferOverflow onBufferOverflow, functions.Callback onUndeliveredElement, int mask, Object marker) {
        int capacity;
        // Each set bit in mask replaces one argument with its default: 1 sets capacity 0, 2 sets
        // SUSPEND, 4 drops the callback. For example, mask 3 with cap 10 and DROP_OLDEST ends as
        // createChannel(0, SUSPEND, callback), a zero-capacity BufferedChannel.
        if ((mask & 1) != 0) {
            capacity = 0;
        } else {
            capacity = cap;
        }
        if ((mask & 2) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((mask & 4) != 0) {
            onUndeliveredElement = null;
        }
        return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
