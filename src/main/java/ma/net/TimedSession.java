package ma.net;

import hl.productor.fxlib.pool.Window;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import ma.async.Deferred;
import ma.async.Promise;
import ma.result.Result;

/**
 * Buffered channel over a connection. writeBytes only buffers; available() sends what the
 * connection takes now, and closeAsync() sends everything in the background, completing once the
 * buffer is empty. Reads go through a buffer of the read window's size.
 */
class TimedSession implements Channel {
    final Connection conn;
    final long sessionId;
    final Window readWindow;
    final Window writeWindow;

    // Buffered bytes, oldest first, and their total. Guarded by pending.
    final ArrayDeque<ByteBuffer> pending = new ArrayDeque<>();
    long buffered;

    TimedSession(Connection conn, long sessionId, Window readWindow, Window writeWindow) {
        this.conn = conn;
        this.sessionId = sessionId;
        this.readWindow = readWindow;
        this.writeWindow = writeWindow;
    }

    @Override
    public long writeBytes(ByteBuffer byteBuffer) {
        int n = byteBuffer.remaining();
        if (n == 0) {
            return 0;
        }
        ByteBuffer copy = ByteBuffer.allocate(n);
        copy.put(byteBuffer);
        copy.flip();
        synchronized (pending) {
            pending.addLast(copy);
            buffered += n;
        }
        return n;
    }

    @Override
    public void write(ByteBuffer byteBuffer) {
        writeBytes(byteBuffer);
    }

    @Override
    public long getPosition() {
        synchronized (pending) {
            return buffered;
        }
    }

    /**
     * Writes buffered bytes, at most a write window per call to the connection, until it takes
     * no more. Returns the bytes still buffered.
     */
    @Override
    public long available() throws IOException {
        synchronized (pending) {
            while (!pending.isEmpty()) {
                ByteBuffer head = pending.peekFirst();
                int limit = head.limit();
                head.limit(head.position() + Math.min(head.remaining(), writeWindow.size));
                long n;
                try {
                    n = conn.write(head);
                } finally {
                    head.limit(limit);
                }
                buffered -= n;
                if (!head.hasRemaining()) {
                    pending.removeFirst();
                } else if (n == 0) {
                    break;
                }
            }
            return buffered;
        }
    }

    /** Sends the buffered bytes in the background; completes when they are all written. */
    @Override
    public Promise<Void> closeAsync() {
        Deferred<Void> done = new Deferred<>();
        getExecutor().execute(() -> drain(done));
        return done;
    }

    void drain(Deferred<Void> done) {
        try {
            if (available() == 0) {
                done.complete(Result.completed(null));
                return;
            }
        } catch (IOException | RuntimeException e) {
            done.fail(e);
            return;
        }
        // The connection is full: try again once it has flushed.
        conn.flush().onResult(r -> {
            if (r.isFailure()) {
                done.fail(r.getException());
            } else {
                getExecutor().execute(() -> drain(done));
            }
        });
    }

    /** Sends what is buffered, then closes; the close happens after the duration at the latest. */
    @Override
    public Promise<Void> closeWithin(Duration duration) {
        return closeAsync().withTimeout(duration).chain(r -> {
            close();
            return r;
        });
    }

    @Override
    public Promise<Void> shutdownAsync(boolean graceful) {
        return conn.shutdownOutput(graceful).chain(r -> {
            close();
            return r;
        });
    }

    void close() {
        try {
            conn.close();
        } catch (RuntimeException e) {
            Logs.LOG.error("close of session %d failed: %s", sessionId, e);
        }
        synchronized (pending) {
            pending.clear();
            buffered = 0;
        }
    }

    @Override
    public Executor getExecutor() {
        return conn.getExecutor();
    }

    @Override
    public long getId() {
        return sessionId;
    }

    /** The next bytes read: NO_DATA when none are there yet, EMPTY at the end of the stream. */
    @Override
    public ByteBuffer read() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(readWindow.size);
        int n = conn.read(buffer);
        if (n < 0) {
            return EMPTY;
        }
        if (n == 0) {
            return NO_DATA;
        }
        buffer.flip();
        return buffer;
    }
}
