/*
 * Byte channel contract: asynchronous close and shutdown, buffer writes and reads, an id, a
 * position, its executor, and two shared zero-length buffers.
 */
package ma.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Executor;

import ma.async.Promise;

public interface Channel {

    Promise<Void> closeAsync();
    Promise<Void> closeWithin(Duration duration);
    Promise<Void> shutdownAsync(boolean b);
    void write(ByteBuffer byteBuffer);
    long writeBytes(ByteBuffer byteBuffer);

    Executor getExecutor();

    ByteBuffer EMPTY = ByteBuffer.wrap(new byte[0]);
    ByteBuffer NO_DATA = ByteBuffer.wrap(new byte[0]);

    long getId();

    long available() throws IOException;

    long getPosition();

    ByteBuffer read() throws IOException;
}
