package hl.productor.fxlib.support;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import hl.productor.fxlib.log.Logger;
import hl.productor.fxlib.pool.Utils;
import ma.async.Context;
import ma.async.Promise;
import ma.result.Result;

/**
 * Result listeners: guarded, awaited and moved to an executor.
 */
public class Callbacks {

    static final Logger LOG = Logger.getLogger(Callbacks.class);

    /**
     * The listener runs in the context it was registered in; whatever it throws is logged, so it
     * cannot break the promise that calls it.
     */
    public static <T> Consumer<Result<T>> wrap(Consumer<Result<T>> callback) {
        Context context = Context.current();
        return result -> {
            Context previous = Context.current();
            Context.setCurrent(context);
            try {
                callback.accept(result);
            } catch (Throwable t) {
                Utils.logUnexpectedError(LOG, t);
            } finally {
                Context.setCurrent(previous);
            }
        };
    }

    /** Blocks until the promise is done and returns its result. */
    public static <T> Result<T> await(Promise<T> promise) throws InterruptedException {
        Result<T> r = promise.toResult();
        if (r != null) {
            return r;
        }
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Result<T>> ref = new AtomicReference<>();
        promise.onResult(result -> {
            ref.set(result);
            latch.countDown();
        });
        latch.await();
        return ref.get();
    }

    /** The listener is run through the executor once the promise is done. */
    public static <T> void addListener(Promise<T> promise, Executor executor, Consumer<Result<T>> listener) {
        promise.onResult(r -> executor.execute(() -> listener.accept(r)));
    }
}
