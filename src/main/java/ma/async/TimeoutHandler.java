/*
 * Arms a one-shot timer for a promise: if it fires first, the promise gets onError with either a
 * supplied exception or a TimeoutException naming the duration; if the promise completes first,
 * the listener cancels the timer.
 */
package ma.async;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import hl.productor.fxlib.support.Callbacks;
import hl.productor.fxlib.pool.Pools;
import ma.result.Result;

class TimeoutHandler<T> implements Consumer<Result<T>>, Runnable {

    Promise<T> promise;
    Duration timeout;
    Supplier<Exception> exceptionSupplier;
    ScheduledFuture<?> timer;

    public TimeoutHandler(Promise<T> promise, Duration timeout, Supplier<Exception> exceptionSupplier) {
        this.promise = promise;
        this.timeout = timeout;
        this.exceptionSupplier = exceptionSupplier;
        // Scheduled before the listener is added, so a promise that is already complete still
        // finds timer set when accept runs.
        timer = Pools.schedule(timeout, this);
        Callbacks.addListener(promise, r -> r.run(), this);
    }

    /**
     * Strips the leading PT from the ISO-8601 text and lowercases it; 90 seconds gives PT1M30S,
     * then duration=1m30s.
     */
    static String formatDuration(Duration duration) {
        String s = duration.toString().substring(2).toLowerCase();
        return "duration="+s;
    }

    @Override
    public void accept(Result<T> result) {
        // false: a timeout that has already begun running is not interrupted.
        timer.cancel(false);
    }

    @Override
    public void run() {
        Exception exception = exceptionSupplier != null ? exceptionSupplier.get() : new TimeoutException(formatDuration(timeout));
        promise.onError(exception);
    }
}
