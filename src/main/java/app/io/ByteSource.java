package app.io;

import java.nio.ByteBuffer;

import ma.async.Promise;

/**
 * Asynchronous stream of bytes. The end of the stream is a read failing with SilentException.
 */
public interface ByteSource {

    Promise<ByteBuffer> read();

    Promise<Void> close();
}
