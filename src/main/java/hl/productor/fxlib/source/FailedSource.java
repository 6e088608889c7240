/*
 * An AsyncSource whose read returns the same failed promise holding the constructor's exception
 * until close, after which read throws IllegalStateException.
 */
package hl.productor.fxlib.source;

import java.nio.ByteBuffer;

import ma.result.Result;
import ma.async.Promise;
import app.io.AsyncSource;

public class FailedSource implements AsyncSource {

    public FailedSource(Exception e) {
        body = Result.failed(e);
    }

    boolean closed;
    Promise<ByteBuffer> body;

    @Override
    public Promise<Void> close() {
        closed = true;
        body = null;
        return Promise.VOID_COMPLETED;
    }

    @Override
    public Promise<ByteBuffer> read() {
        if (closed) throw new IllegalStateException("closed");
        return body;
    }

}
