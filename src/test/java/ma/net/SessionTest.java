/*
 * Tests Endpoint equality and the session Channel over a scripted Connection. Writes are buffered
 * until available() or a close pushes them to the connection, which takes only room bytes and
 * stalls closeAsync on a Deferred returned by flush(). Reads map data, a zero-length read and end
 * of stream onto distinct values. Shutdown, and a close with a time limit, close the connection.
 */
package ma.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

import ma.async.Deferred;
import ma.async.Promise;
import ma.result.Result;

public class SessionTest {

    /** Takes at most `room` bytes until flush() is completed; reads from a queue. */
    static class FakeConnection implements Connection {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final ArrayDeque<String> inbound = new ArrayDeque<>();
        int room = Integer.MAX_VALUE;
        Deferred<Void> flush;
        boolean closed;
        Boolean shutdown;

        /**
         * Running callbacks inline keeps every completion synchronous, so assertions can follow at
         * once.
         */
        public Executor getExecutor() { return Runnable::run; }
        public void handshake() { }
        public int read(ByteBuffer destination) {
            String s = inbound.poll();
            // An empty queue means end of stream (-1); a queued empty string gives a zero-length
            // read.
            if (s == null) return -1;
            destination.put(s.getBytes(StandardCharsets.ISO_8859_1));
            // ISO-8859-1 encodes one byte per char, so the string length equals the byte count.
            return s.length();
        }
        public long write(ByteBuffer... source) {
            long n = 0;
            for (ByteBuffer b : source) {
                while (b.hasRemaining() && room > 0) {
                    sent.write(b.get());
                    room--;
                    n++;
                }
            }
            return n;
        }
        public Promise<Void> shutdownOutput(boolean sendClose) { shutdown = sendClose; return Promise.VOID_COMPLETED; }
        /**
         * Each flush hands back a fresh pending Deferred, kept so that the test decides when the
         * flush completes.
         */
        public Promise<Void> flush() { return flush = new Deferred<>(); }
        public void close() { closed = true; }
        public String getPeerHost() { return "127.0.0.1"; }
        public int getPeerPort() { return 0; }
    }

    static ByteBuffer bytes(String s) {
        return ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void endpointsCompareHostsIgnoringCase() {
        Endpoint a = new Endpoint(true, "Example.COM", 443);
        // The host is lowercased, so hosts differing in case are equal and hash alike; the secure
        // flag and the port still distinguish endpoints.
        assertEquals(new Endpoint(true, "example.com", 443), a);
        assertEquals(new Endpoint(true, "example.com", 443).hashCode(), a.hashCode());
        assertEquals("example.com", a.getHost());
        assertNotEquals(new Endpoint(false, "example.com", 443), a);
        assertNotEquals(new Endpoint(true, "example.com", 80), a);
    }

    @Test
    public void sessionsBufferUntilFlushedAndHaveRisingIds() throws Exception {
        SessionFactory factory = new SessionFactory(8, 4);
        FakeConnection conn = new FakeConnection();
        Channel ch = factory.create(conn);
        assertTrue(factory.create(conn).getId() > ch.getId());

        ByteBuffer data = bytes("hello world");
        // All 11 bytes are taken into the buffer and counted by getPosition; nothing reaches the
        // connection yet.
        assertEquals(11, ch.writeBytes(data));
        assertFalse(data.hasRemaining());
        assertEquals(11, ch.getPosition());
        assertEquals("", conn.sent.toString());

        conn.room = 5;
        // available() pushes buffered bytes out: with room for 5, "hello" is sent and 6 of the 11
        // bytes remain, the value returned.
        assertEquals(6, ch.available());
        assertEquals("hello", conn.sent.toString());
        Promise<Void> drained = ch.closeAsync();
        // closeAsync waits for the connection's flush; completing it after raising room sends the
        // rest, resets the position to 0 and leaves the connection open.
        assertFalse(drained.isDone());
        conn.room = 100;
        conn.flush.complete(Result.completed(null));
        assertTrue(drained.isDone());
        assertEquals("hello world", conn.sent.toString());
        assertEquals(0, ch.getPosition());
        assertFalse(conn.closed);

        conn.inbound.add("abc");
        conn.inbound.add("");
        assertEquals("abc", StandardCharsets.ISO_8859_1.decode(ch.read()).toString());
        // The zero-length read maps to NO_DATA and the following end of stream to EMPTY, each as a
        // shared instance.
        assertSame(Channel.NO_DATA, ch.read());
        assertSame(Channel.EMPTY, ch.read());

        ch.shutdownAsync(true);
        // shutdownAsync passes its flag on to shutdownOutput and then closes the connection.
        assertTrue(conn.shutdown);
        assertTrue(conn.closed);
    }

    @Test
    public void closeWithinClosesEvenWhenTheBytesCannotBeSent() throws Exception {
        FakeConnection conn = new FakeConnection();
        Channel ch = new SessionFactory(8, 8).create(conn);
        conn.room = 0;
        ch.writeBytes(bytes("stuck"));
        // With room 0 the buffer can never drain, so after 30 ms closeWithin fails with
        // TimeoutException; it still closes the connection and discards the buffered bytes,
        // leaving the position at 0.
        Promise<Void> closed = ch.closeWithin(Duration.ofMillis(30));
        try {
            closed.await();
            fail();
        } catch (TimeoutException expected) {
        }
        assertTrue(conn.closed);
        assertEquals(0, ch.getPosition());
    }
}
