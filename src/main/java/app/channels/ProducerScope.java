/*
 * A coroutine scope that can also send values into a channel.
 */
package app.channels;

import coroutines.CoroutineScope;

public interface ProducerScope extends CoroutineScope, SendChannel {
}
