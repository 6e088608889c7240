/*
 * Drives the HTTP/1.1 request writer over a real loopback socket pair. A local ServerSocket
 * accepts the client socket, and an adapter Connection copies every buffer the exchange writes
 * onto the client's stream, so the accepted side reads the exact bytes sent. Tests submit
 * requests, may inspect sent-request records through pollSent, and end the connection before
 * reading the server side. Covered are pipelining order and chunked bodies, length-delimited
 * bodies with the wire log, Expect: 100-continue, closing while a body stalls, and header
 * validation.
 */
package app.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.async.CompletablePromise;
import app.io.ByteSource;
import app.mime.MediaType;
import hl.productor.fxlib.pool.RequestException;
import ma.async.Deferred;
import ma.async.Promise;
import ma.net.SessionFactory;
import ma.result.SilentException;

/** The HTTP/1 writer on a real socket to a local server. */
public class Http1ExchangeTest {
    ServerSocket server;
    Socket client;
    Socket accepted;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    ConnectionSettings settings = new ConnectionSettings();
    Http1Exchange exchange;
    String base;

    @Before
    public void connect() throws IOException {
        // Port 0 picks a free port; a backlog of 1 is enough for the single client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        accepted = server.accept();
        // A 10-second read timeout makes a test fail rather than hang when end of stream never
        // comes.
        accepted.setSoTimeout(10000);
        base = "http://127.0.0.1:" + server.getLocalPort();
        // Write-only adapter. write drains each buffer's remaining bytes onto the client stream
        // and returns the total. read is unsupported because responses are never read. flush has
        // nothing to do because writes go straight to the stream.
        ma.net.Connection socket = new ma.net.Connection() {
            public java.util.concurrent.Executor getExecutor() { return executor; }
            public void handshake() { }
            public int read(ByteBuffer destination) { throw new UnsupportedOperationException(); }
            public long write(ByteBuffer... source) throws IOException {
                long n = 0;
                for (ByteBuffer b : source) {
                    byte[] a = new byte[b.remaining()];
                    b.get(a);
                    client.getOutputStream().write(a);
                    n += a.length;
                }
                return n;
            }
            public Promise<Void> shutdownOutput(boolean sendClose) {
                try {
                    client.shutdownOutput();
                } catch (IOException e) {
                    return Promise.failed(e);
                }
                return Promise.VOID_COMPLETED;
            }
            public Promise<Void> flush() { return Promise.VOID_COMPLETED; }
            public void close() {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
            public String getPeerHost() { return "127.0.0.1"; }
            public int getPeerPort() { return server.getLocalPort(); }
        };
        // settings is shared with the Connection, so tests can change its fields before
        // submitting.
        exchange = new Http1Exchange(new Connection(new SessionFactory(4096, 4096).create(socket), settings), false);
    }

    @After
    public void close() throws IOException {
        executor.shutdownNow();
        client.close();
        accepted.close();
        server.close();
    }

    /** Everything the server receives until the client closes its output. */
    String received() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = accepted.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps each byte to one char, so the text compares byte for byte.
        return out.toString("ISO-8859-1");
    }

    /** What the server receives up to and including the marker. */
    String readUntil(String marker) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream in = accepted.getInputStream();
        // Reads one byte at a time so nothing past the marker is consumed. The loop stops once the
        // buffer ends with the marker, and it fails if the stream ends first.
        while (sb.length() < marker.length() || !sb.substring(sb.length() - marker.length()).equals(marker)) {
            int c = in.read();
            assertNotEquals(-1, c);
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * A null length means the length is unknown. Each getSource call makes a fresh iterator, so
     * the body can be sent again. Once chunks run out, read returns SilentException's failed
     * promise, which ends the body.
     */
    static RequestBody body(Long length, String... chunks) {
        return new RequestBody() {
            public MediaType getMediaType() { return MediaType.TEXT_PLAIN_UTF8; }
            public Long getContentLength() { return length; }
            public ByteSource getSource() {
                Iterator<String> it = List.of(chunks).iterator();
                return new ByteSource() {
                    public Promise<ByteBuffer> read() {
                        return it.hasNext() ? Promise.completed(ByteBuffer.wrap(it.next().getBytes(StandardCharsets.ISO_8859_1)))
                                : SilentException.failedPromise();
                    }
                    public Promise<Void> close() { return Promise.VOID_COMPLETED; }
                };
            }
        };
    }

    @Test
    public void writesPipelinedRequestsInOrder() throws Exception {
        Promise<Void> first = exchange.submitRequest(HttpRequest.newGet(base + "/a?b=1"));
        // With no length, the body goes out chunked: "hello" becomes a 5-byte chunk. The empty
        // chunk adds nothing before the final 0 chunk.
        Promise<Void> second = exchange.submitRequest(new SimpleRequest("POST", base + "/up", body(null, "hello", "")));
        assertNull(first.await());
        assertNull(second.await());
        // Sent records come back in submission order, and the first id is 1.
        assertEquals(1, exchange.pollSent().id);
        assertEquals("POST", exchange.pollSent().method);
        exchange.close();
        String host = "Host: 127.0.0.1:" + server.getLocalPort() + "\r\n";
        assertEquals("GET /a?b=1 HTTP/1.1\r\n" + host + "\r\n"
                + "POST /up HTTP/1.1\r\nContent-Type: text/plain;charset=UTF-8\r\n" + host
                + "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n", received());
        // After close, new submissions fail with AsynchronousCloseException.
        assertTrue(exchange.submitRequest(HttpRequest.newGet(base + "/")).toResult().getException() instanceof AsynchronousCloseException);
    }

    @Test
    public void sendsLongBodiesWithTheirLengthAndWireLog() throws Exception {
        List<String> log = new ArrayList<>();
        settings.logger = (title, sep, dump) -> log.add(title + sep + dump);
        // With a known length of 40000, the body is sent raw after Content-Length rather than
        // chunked.
        String big = "x".repeat(40_000);
        HttpRequestBuilder put = new HttpRequestBuilder(new SimpleRequest("PUT", base + "/f", body(40_000L, big)));
        put.getHeaders().put("Connection", "close");
        exchange.submitRequest(put).await();
        exchange.close();
        String text = received();
        assertTrue(text.startsWith("PUT /f HTTP/1.1\r\nConnection: close\r\nContent-Length: 40000\r\nContent-Type: text/plain;charset=UTF-8\r\n"));
        assertTrue(text.endsWith("\r\n\r\n" + big));
        // The whole request produces one log entry: a title line, then a hex dump whose lines
        // start with an offset.
        assertEquals(1, log.size());
        assertTrue(log.get(0).startsWith("== request #"));
        assertTrue(log.get(0).contains("-1 ==\r\n0000  50 55 54 20 2F 66"));
        // The Connection: close header sets connectionClose on the sent record.
        assertTrue(exchange.pollSent().connectionClose);
    }

    @Test
    public void expectContinueSendsTheBodyAfter100OrTheWaitButNotAfterARefusal() throws Exception {
        // How long the writer waits for a 100 reply before sending the body anyway.
        settings.continueSignal = Duration.ofMillis(300);
        HttpRequestBuilder post = new HttpRequestBuilder(new SimpleRequest("POST", base + "/c", body(2L, "ok")));
        post.getHeaders().put("Expect", "100-continue");
        // no answer: the body goes after the wait
        exchange.submitRequest(post).await();
        Promise<Void> second = exchange.submitRequest(new HttpRequestBuilder(post));
        // Removes the first record so the next poll yields the second request's continueFuture.
        exchange.pollSent();
        // the server answered 100 Continue
        ((CompletablePromise<Void>) exchange.pollSent().continueFuture).complete((Void) null);
        second.await();
        Promise<Void> third = exchange.submitRequest(new HttpRequestBuilder(post));
        // Reads the first two requests with their bodies "ok", then only the third's head, which
        // is still waiting.
        String text = readUntil("\r\n\r\nok") + readUntil("\r\n\r\nok") + readUntil("\r\n\r\n");
        // the server answered with a final status instead
        exchange.pollSent().continueFuture.onError(new RequestException("417"));
        try {
            third.await();
            fail();
        } catch (RequestException e) {
            assertEquals("request body not sent; `Expect:100-continue` failure", e.getMessage());
        }
        assertEquals("", received());
        String head = "POST /c HTTP/1.1\r\nContent-Length: 2\r\nContent-Type: text/plain;charset=UTF-8\r\nExpect: 100-continue\r\n";
        assertTrue(text, text.startsWith(head));
        // Splitting with limit -1 on the head gives one more piece than the number of heads, so 3
        // heads were sent.
        assertEquals(text, 3, text.split(head.replace("+", "\\+"), -1).length - 1);
    }

    @Test
    public void closeFailsARequestStillWaitingForItsBody() throws Exception {
        // Never completed, so the body read stalls after the head is written.
        Deferred<ByteBuffer> never = new Deferred<>();
        RequestBody stalled = new RequestBody() {
            public MediaType getMediaType() { return null; }
            public ByteSource getSource() {
                return new ByteSource() {
                    public Promise<ByteBuffer> read() { return never; }
                    public Promise<Void> close() { return Promise.VOID_COMPLETED; }
                };
            }
        };
        Promise<Void> p = exchange.submitRequest(new SimpleRequest("POST", base + "/s", stalled));
        String text = readUntil("\r\n\r\n");
        exchange.close();
        try {
            p.await();
            fail();
        } catch (AsynchronousCloseException expected) {
        }
        assertTrue(text, text.startsWith("POST /s HTTP/1.1\r\n"));
        assertEquals("", received());
        // Close also fails the pending body read itself with AsynchronousCloseException.
        assertTrue(hl.productor.fxlib.support.Callbacks.await(never).getException() instanceof AsynchronousCloseException);
    }

    @Test
    public void badHeadersFailTheConnection() throws Exception {
        HttpRequestBuilder bad = new HttpRequestBuilder(HttpRequest.newGet(base + "/"));
        // The CRLF in the value is rejected before anything is written, and the connection ends
        // with no bytes sent.
        bad.getHeaders().put("X-Bad", "a\r\nInjected: 1");
        try {
            exchange.submitRequest(bad).await();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("invalid value of header X-Bad", e.getMessage());
        }
        assertEquals("", received());
    }
}
