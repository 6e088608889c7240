package app.http;

import hl.productor.fxlib.text.SequenceBuilder;
import hl.productor.fxlib.pool.RequestException;
import hl.productor.fxlib.source.FailedSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import app.async.CompletablePromise;
import ma.async.Promise;
import app.io.ByteSource;
import ma.net.Channel;
import ma.result.Result;
import ma.result.SilentException;
import app.mime.HeaderMap;

/**
 * Pipelines requests on one connection. A single writer task drains pendingQueue from the head,
 * and sentQueue records every accepted request in the same order for pollSent(). All shared state
 * is guarded by lock(), which is this object.
 */
class Http1Exchange {
    final Connection connection;
    final Channel executor;
    final boolean proxied;
    final long bufferSize;
    int requestCount;

    // Connection-fatal exception
    Exception failure;

    // Set once close() has been called
    boolean closed;

    // Requests still to be written, in order; null when there are none.
    // Guarded by lock().
    ArrayDeque<RequestTask> pendingQueue;

    // Submitted requests in order, taken by pollSent().
    ArrayDeque<QueuedRequest> sentQueue = new ArrayDeque<>();

    // Writer state:
    // 0 = running
    // 1 = idle; scheduleDrain restarts it (with the lock held)
    // 2 = waiting for async write
    // 3 = connection closing
    int state = 1;

    long windowSize; // buffered-bytes limit; 0 once the writer should finish
    Promise<Void> writeFuture;

    // ----- writer -----
    // The fields below re-enter the writer when the corresponding async event fires.
    Runnable runner = this::runWriter;

    // Write completion: clear writeFuture, then fail or resume the writer.
    Consumer<Result<Void>> onWriteDone = result -> {
        Exception e = result.getException();
        synchronized (lock()) {
            // state and writeFuture change together under the lock, so close() and failEntry()
            // never call onError on a null writeFuture.
            state = 0;
            writeFuture = null;
            // A failure recorded while the write was in flight wins over this write's own result,
            // and the requests were already failed then.
            if (failure != null) {
                finishWrite(this, false);
                return;
            }
            if (e != null) {
                failAll(this, e);
                finishWrite(this, false);
                return;
            }
        }
        // Resumed outside the lock, because writeLoop takes it itself for each step.
        this.runWriter();
    };

    // Body source read completed: wake the writer.
    Consumer<Result<ByteBuffer>> onReadDone = result -> {
        synchronized (lock()) {
            if (failure != null) {
                return;
            }
            // This only has an effect when the writer went idle waiting for this read.
            scheduleDrain(this);
        }
    };

    Http1Exchange(Connection connection, boolean proxied) {
        this.connection = connection;
        this.executor = connection.channel;
        this.proxied = proxied;
        // 16 * 1024 = 16384 bytes. bodySourceFor also receives this value as the chunk limit for
        // bodies without a length.
        this.bufferSize = 16 * 1024;
        // The writer stops pumping and flushes once more than this many bytes are buffered on the
        // channel.
        this.windowSize = this.bufferSize;
    }

    /**
     * Returns 3 when the connection has failed, the head request's progress
     * (0 progressed, 1 blocked, 3 failed) when one is pending, 2 when closed
     * with nothing pending, and 1 otherwise.
     */
    int currentStatus(Object connectionLock) {
        if (failure != null) {
            return 3;
        }

        ArrayDeque<RequestTask> q = pendingQueue;
        if (q != null) {
            // The queue is never empty when non-null, because pumpResponse and failAll set it to
            // null instead, so peekFirst() returns a task.
            return q.peekFirst().pumpResponse(connectionLock);
        } else {
            if (closed) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Closes the exchange. Pending requests fail; an idle writer finishes
     * now, a waiting write is failed.
     */
    void close() {
        synchronized (lock()) {
            if (closed) {
                return;
            }
            closed = true;
            // An exchange that has failed is already shutting down through its failure path.
            if (failure != null) {
                return;
            }
            // With nothing pending, an idle writer finishes gracefully now. A running or waiting
            // writer later sees status 2 and flushes before finishing.
            if (this.pendingQueue == null) {
                if (this.state == 1) {
                    finishWrite(this, true);
                }
                return;
            }
            AsynchronousCloseException e = new AsynchronousCloseException();
            failAll(this, e);
            // State 0 needs nothing here, because the running writer reads failure through
            // currentStatus and finishes.
            if (this.state == 1) {
                finishWrite(this, false);
            } else if (this.state == 2) {
                this.writeFuture.onError(e);
            }
        }
    }

    // ----- failure paths -----

    /**
     * Connection-fatal: fail every pending request. Caller is responsible
     * for tearing the connection down via finishWrite.
     */
    void failAll(Object lock, Exception e) {
        // Set before the tasks are failed, because failTask completes responseFuture with this
        // field, not with its argument.
        failure = e;
        if (pendingQueue == null) {
            return;
        }
        for (RequestTask t : pendingQueue) {
            t.failTask(lock, e);
        }
        // Null rather than empty keeps the invariant currentStatus relies on.
        pendingQueue = null;
    }

    /** Marks the writer as closing and shuts the connection down. */
    void finishWrite(Object connectionLock, boolean graceful) {
        // State 3 is never left: scheduleDrain only restarts from state 1.
        state = 3;
        this.connection.shutdownAsync(graceful);
    }

    /** A request's promise was cancelled: unless it already finished, the connection fails. */
    void failEntry(RequestTask t, Exception e) {
        synchronized (lock()) {
            if (failure != null || closed) {
                return;
            }
            // A request that is already fully written no longer affects the connection, so its
            // cancellation is ignored.
            if (t.isResponseDone(lock())) {
                return;
            }
            failAll(lock(), e);

            // Stop an idle writer, or fail the write it is waiting on.
            if (state == 1) {
                finishWrite(lock(), false);
            } else if (state == 2) {
                writeFuture.onError(e);
            }
        }
    }

    /**
     * Every synchronized block uses this monitor, and the Object lock parameters elsewhere receive
     * this same value.
     */
    final Object lock() {
        return this;
    }

    // ----- producer -----

    /**
     * Enqueue a request; the returned promise completes once it has been written.
     */
    Promise<Void> submitRequest(HttpRequest request) {
        synchronized (lock()) {
            if (closed) {
                return Result.failed(new AsynchronousCloseException());
            }
            Exception f = this.failure;
            if (f != null) {
                return Result.failed(f);
            }
            // Incremented first, so ids start at 1. QueuedRequest and RequestTask get the same id.
            this.requestCount += 1;

            // Both queues are appended under one lock, so their orders always match.
            QueuedRequest qr = new QueuedRequest(this.requestCount, request, this.connection.settings.continueSignal != null);
            this.sentQueue.addLast(qr);

            RequestTask t = new RequestTask();
            t.id = this.requestCount;
            t.request = request;
            t.responseFuture = new CompletablePromise<>();
            // Cancelling the returned promise fails the whole connection unless the request was
            // already fully written.
            t.responseFuture.onCancel(e -> failEntry(t, e));
            // This is null unless the settings carry a continueSignal and the request has Expect:
            // 100-continue.
            t.headFuture = qr.continueFuture;

            // Only a queue that was empty wakes the writer. Otherwise the writer is busy with, or
            // blocked on, an earlier head task, and this one waits its turn.
            if (this.pendingQueue == null) {
                pendingQueue = new ArrayDeque<>();
                pendingQueue.addLast(t);
                this.scheduleDrain(this);
            } else {
                this.pendingQueue.addLast(t);
            }
            return t.responseFuture;
        }
    }

    /** Wake the writer if it is idle. Caller holds the lock. */
    void scheduleDrain(Object lock) {
        if (state != 1) {
            return;
        }
        // Set before executing, so a second call before the runner starts cannot schedule it
        // twice.
        state = 0;
        this.executor.getExecutor().execute(runner);
    }

    /** Pop the head of sentQueue and return it. */
    QueuedRequest pollSent() {
        synchronized (lock()) {
            return this.sentQueue.pollFirst();
        }
    }

    /** Begin an async write; state moves to 2 and writeFuture is set. Caller holds the lock. */
    void startWrite(Object connectionLock) {
        state = 2;
        writeFuture = executor.closeAsync();
        writeFuture.onResult(onWriteDone);
    }

    /** Encodes the request line and headers into one buffer. */
    static ByteBuffer encodeRequestHead(HttpRequest request, RequestBody requestBody, boolean forwardProxy) {
        HeaderMap headers = new HeaderMap();
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            // Each caller header is checked before it is copied.
            hl.productor.fxlib.http.HttpUtil.validateHeader(key, value);
            headers.put(key, value);
        }
        String transferCoding = null;
        String contentLength = null;
        if (requestBody != null) {
            hl.productor.fxlib.http.HttpUtil.addBodyHeaders(requestBody, headers);
            Long l = requestBody.getContentLength();
            if (l == null) {
                // With no declared length the body goes out chunked, which matches the
                // ChunkedSource from bodySourceFor.
                transferCoding = "chunked";
            } else {
                contentLength = l.toString();
            }
        }

        // Framing headers come only from the body and override any the caller set. Without a body
        // both are removed.
        if (contentLength != null) {
            headers.set("Content-Length", contentLength);
        } else {
            headers.unset("Content-Length");
        }
        if (transferCoding != null) {
            headers.set("Transfer-Encoding", transferCoding);
        } else {
            headers.unset("Transfer-Encoding");
        }

        // One append per piece: 7 for the request line, 1 for the closing blank line and 4 per
        // header. For example, 3 headers give 8 + 12 = 20.
        int approxMax = 8 + headers.size() * 4;
        SequenceBuilder head = new SequenceBuilder(approxMax);

        String absolutePath = hl.productor.fxlib.http.HttpUtil.requestTarget(request, forwardProxy);
        head.append(request.getMethod());
        head.append(" ");
        head.append(absolutePath);
        head.append(" HTTP/");
        head.append(request.getVersion());
        head.append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            head.append(e.getKey());
            head.append(": ");
            head.append(e.getValue());
            head.append("\r\n");
        }
        // The empty line ends the header block.
        head.append("\r\n");
        return ByteBuffer.wrap(head.toByteArray());
    }

    /**
     * Source for {@code body}'s content. When the body has no declared
     * length, the source is wrapped in a {@link ChunkedSource} with {@code limit}.
     */
    static ByteSource bodySourceFor(RequestBody body, long limit) {
        ByteSource raw = body.getSource();
        Long length = body.getContentLength();
        // This must agree with encodeRequestHead, which sends Transfer-Encoding: chunked exactly
        // when the length is null.
        if (length == null) {
            return new ChunkedSource(limit, raw);
        } else {
            return raw;
        }
    }

    /** True if the Expect header asks for "100-continue". */
    static boolean expectsContinue(String expectHeader) {
        if (expectHeader == null) {
            return false;
        }
        // Compared case-insensitively; any other value, including a list with extra tokens, gives
        // false.
        return expectHeader.equalsIgnoreCase("100-continue");
    }

    /** Whether this request opted into connection close. */
    static boolean isConnectionClose(HttpRequest request) {
        String connection = request.getHeader("Connection");
        if (hl.productor.fxlib.http.HttpUtil.hasToken(connection, "close")) {
            return true;
        }
        // A "close" token wins for any version. HTTP/1.0 also closes unless keep-alive is
        // requested.
        return request.getVersion().equals("1.0") && !hl.productor.fxlib.http.HttpUtil.hasToken(connection, "keep-alive");
    }

    static class QueuedRequest {
        // Same number as RequestTask.id.
        int id;
        // Request method.
        String method;
        // True if this request asked for connection close
        boolean connectionClose;
        // For “Expect: 100-continue”
        Promise<Void> continueFuture;

        QueuedRequest(int id, HttpRequest request, boolean signalSet) {
            this.id = id;
            this.method = request.getMethod();
            this.connectionClose = isConnectionClose(request);
            // continueFuture stays null unless the connection signal is set and the request asks
            // for 100-continue.
            if (signalSet) {
                if (expectsContinue(request.getHeader("Expect"))) {
                    CompletablePromise<Void> out = new CompletablePromise<>();
                    out.start();
                    out.onCancel(out::fail);
                    continueFuture = out;
                }
            }
        }
    }

    /** Writes one request once it is at the head of pendingQueue. */
    class RequestTask {
        // Sequence number, shown in the request log.
        int id;

        HttpRequest request;

        // Body source; null when there is no body or it is done.
        ByteSource bodySink;

        Promise<ByteBuffer> bodyChunks;
        Promise<Void> headFuture;

        // Completed once this request has been fully written.
        CompletablePromise<Void> responseFuture;

        // Called on connection failure.
        void failTask(Object lock, Exception e) {
            if (headFuture != null) {
                headFuture.onError(e);
            }
            // A read still in flight is failed, and the source is closed only once that read
            // settles. Otherwise it is closed at once.
            if (bodySink != null) {
                if (bodyChunks == null) {
                    bodySink.close();
                } else {
                    bodyChunks.onError(e);
                    bodyChunks.onResult(r -> {
                        bodySink.close();
                    });
                }
            }
            // This uses the exchange's failure, which failAll sets before calling here.
            responseFuture.fail(failure);
        }

        // Outcome of waiting for 100-continue: on 100 Continue or a timeout the body is sent,
        // otherwise it fails.
        void onExpectResult(Result<Void> result, RequestBody body) {
            synchronized (lock()) {
                // After a failure, failTask has already settled this task.
                if (failure != null) {
                    return;
                }
                Exception e = result.getException();
                if (e == null || e instanceof TimeoutException) {
                    bodySink = bodySourceFor(body, bufferSize);
                } else {
                    bodySink = new FailedSource(new RequestException("request body not sent; `Expect:100-continue` failure"));
                }
                // Clearing headFuture lets nextChunk move on to bodySink.
                headFuture = null;
                scheduleDrain(lock());
            }
        }

        boolean isResponseDone(Object c) {
            return responseFuture.isDone();
        }

        /**
         * Moves the next piece of this request to the channel.
         * Completes {@code responseFuture} once the request has been fully written.
         * Returns 0 on progress, 1 when blocked and 3 on a connection-fatal error.
         */
        int pumpResponse(Object connectionLock) {
            Result<ByteBuffer> result = nextChunk(connectionLock);
            // Null means the head task is waiting for a body read or a continue outcome.
            if (result == null) {
                return 1;
            }
            Exception e = result.getException();
            // SilentException marks the end of this request, not an error.
            if (e instanceof SilentException) {
                pendingQueue.removeFirst();
                if (pendingQueue.isEmpty()) {
                    // Null rather than empty, as currentStatus requires.
                    pendingQueue = null;
                }
                if (bodySink != null) {
                    bodySink.close();
                    bodySink = null;
                }
                responseFuture.complete((Void) null);
                return 0;
            }
            if (e != null) {
                // Any other error is fatal to the connection.
                failAll(connectionLock, e);
                return 3;
            }

            ByteBuffer chunk = result.getValue();
            executor.writeBytes(chunk);
            return 0;
        }

        Result<ByteBuffer> nextChunk(Object lock) {
            HttpRequest task = this.request;
            // Only the first call encodes the head. Clearing request sends later calls to the
            // body.
            if (task != null) {
                RequestBody body = task.getBody();
                ByteBuffer head = encodeRequestHead(request, body, proxied);
                request = null;

                ConnectionSettings settings = connection.settings;
                hl.productor.fxlib.pool.WireLogger logger = settings.logger;
                if (logger != null) {
                    logger.log("== request #" + executor.getId() + "-" + id, " ==\r\n", hl.productor.fxlib.pool.BufferDump.format(head));
                }

                // Without a continue wait the body source is ready at once. With one,
                // onExpectResult sets it.
                if (body != null) {
                    if (this.headFuture == null) {
                        this.bodySink = bodySourceFor(body, bufferSize);
                    } else {
                        headFuture.withTimeout(settings.continueSignal).onResult(r -> {
                            onExpectResult(r, body);
                        });
                    }
                } else {
                    // There is no body to hold back, so a pending continue wait is failed and
                    // dropped.
                    if (this.headFuture != null) {
                        headFuture.onError(new RequestException(""));
                        this.headFuture = null;
                    }
                }
                return Result.completed(head);
            }
            // Still waiting for the continue outcome, so the task is blocked.
            if (this.headFuture != null) {
                return null;
            }

            ByteSource bodySink = this.bodySink;
            // No source left means this request has nothing more to send.
            if (bodySink == null) {
                return Result.failed(SilentException.getInstance());
            }

            if (bodyChunks == null) {
                // Kept across calls, so a read still in progress is never started twice.
                bodyChunks = bodySink.read();
            }

            Result<ByteBuffer> result = bodyChunks.toResult();
            // Ready now, so it is cleared and the next call starts a fresh read.
            if (result != null) {
                bodyChunks = null;
            } else {
                // Not ready yet; onReadDone wakes the writer when it completes.
                bodyChunks.onResult(onReadDone);
            }
            return result;
        }
    }

    /** Writer entry point; any error fails the connection. */
    void runWriter() {
        try {
            writeLoop();
        } catch (Exception e) {
            synchronized (lock()) {
                // Keeps the first recorded failure.
                if (failure == null) {
                    failAll(lock(), e);
                }

                finishWrite(lock(), false);
            }
        }
    }

    void writeLoop() throws IOException {
        while (true) {
            // Too many buffered bytes: flush, and if that is not enough wait for an async write.
            if (executor.getPosition() > this.windowSize) {
                // This is a flush attempt. The writer waits for an async write only when it is
                // still over the window.
                executor.available();
                if (executor.getPosition() > this.windowSize) {
                    synchronized (lock()) {
                        if (failure != null) {
                            finishWrite(lock(), false);
                            return;
                        }
                        startWrite(lock());
                        return;
                    }
                }
            }

            // Reached only after status 2 with the buffer drained, because a zero window sends any
            // buffered byte through the flush check above.
            if (this.windowSize == 0) {
                // everything flushed after close: finish.
                synchronized (lock()) {
                    finishWrite(lock(), true);
                }
                return;
            }

            Object connectionLock;
            synchronized (connectionLock = lock()) {
                int status = currentStatus(connectionLock);
                // dead connection
                if (status == 3) {
                    finishWrite(connectionLock, false);
                    return;
                }

                if (status != 0) {
                    // closed with nothing pending: flush what is left, then finish
                    if (status == 2) {
                        // A zero window makes the check above flush every remaining byte before
                        // this exit is taken.
                        windowSize = 0;
                        continue;
                    }

                    // Nothing to write now: flush, wait for the write if bytes remain.
                    executor.available();
                    // If bytes are still buffered after the flush, wait for the async write, which
                    // resumes the writer.
                    if (executor.getPosition() > 0L) {
                        startWrite(connectionLock);
                        return;
                    }

                    // go idle until scheduleDrain.
                    state = 1;
                    return;
                }
            }
        }
    }
}
