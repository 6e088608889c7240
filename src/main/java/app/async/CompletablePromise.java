package app.async;

import ma.async.Deferred;
import ma.result.Result;

/**
 * A Deferred that can also be completed with a plain value.
 */
public class CompletablePromise<T> extends Deferred<T> {

    private volatile boolean started;

    /** Marks the awaited operation as under way. */
    public void start() {
        started = true;
    }

    public void complete(T value) {
        complete(Result.completed(value));
    }
}
