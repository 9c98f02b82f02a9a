/*
 * Joins the send and receive sides into one channel type and exposes a shared default buffer size,
 * read once at class load from a system property with 64 as its default.
 */
package app.channels;

import internal.SystemProps;

public interface Channel extends SendChannel, ReceiveChannel {
    BufferDefaults DEFAULT = BufferDefaults.INSTANCE;

    final class BufferDefaults {
        static final BufferDefaults INSTANCE = new BufferDefaults();
        private static final int DEFAULT_BUFFER = SystemProps.getInt("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);

        private BufferDefaults() {
        }

        public final int getDefaultBuffer() {
            return DEFAULT_BUFFER;
        }
    }
}
