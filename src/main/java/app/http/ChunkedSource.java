package app.http;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.io.ByteSource;
import ma.async.Promise;
import ma.result.Result;
import ma.result.SilentException;

/**
 * Chunked transfer coding of another source: each buffer, cut at limit bytes, becomes
 * "hex(size)\r\n data \r\n"; the end of the source becomes the last chunk "0\r\n\r\n", then
 * this source ends too.
 */
class ChunkedSource implements ByteSource {
    static final byte[] CRLF = {'\r', '\n'};

    final long limit;
    final ByteSource raw;
    // Rest of a source buffer longer than limit.
    ByteBuffer remainder;
    boolean ended;

    ChunkedSource(long limit, ByteSource raw) {
        this.limit = limit;
        this.raw = raw;
    }

    @Override
    public Promise<ByteBuffer> read() {
        if (ended) {
            return SilentException.failedPromise();
        }
        ByteBuffer rest = remainder;
        if (rest != null) {
            remainder = null;
            return Result.completed(frame(rest));
        }
        return raw.read().chain(r -> {
            if (r.isFailure()) {
                if (r.getException() instanceof SilentException) {
                    ended = true;
                    return Result.completed(ByteBuffer.wrap("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
                }
                return r;
            }
            ByteBuffer data = r.getValue();
            // An empty buffer must not become the last chunk.
            if (!data.hasRemaining()) {
                return Result.completed(data);
            }
            return Result.completed(frame(data));
        });
    }

    ByteBuffer frame(ByteBuffer data) {
        int n = (int) Math.min(limit, data.remaining());
        if (n < data.remaining()) {
            ByteBuffer rest = data.duplicate();
            rest.position(data.position() + n);
            remainder = rest;
        }
        byte[] size = (Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer out = ByteBuffer.allocate(size.length + n + 2);
        out.put(size);
        ByteBuffer slice = data.duplicate();
        slice.limit(data.position() + n);
        out.put(slice);
        out.put(CRLF);
        out.flip();
        return out;
    }

    @Override
    public Promise<Void> close() {
        return raw.close();
    }
}
