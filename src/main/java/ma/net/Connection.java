/*
 * Abstracts a network connection: buffer reads and gathering writes after a handshake,
 * asynchronous flush and output shutdown returning promises, closing, and a peer address lookup.
 */
package ma.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import ma.async.Promise;

public interface Connection
{
    Executor getExecutor ();

    void handshake () throws IOException;

    int read ( ByteBuffer destination ) throws IOException;

    long write ( ByteBuffer... source ) throws IOException;

    Promise<Void> shutdownOutput ( boolean sendClose );

    Promise<Void> flush ();

    void close ();

    String getPeerHost ();

    int getPeerPort ();
}
