/*
 * Defines the callback-based promise used across the package: completion is observed through
 * onResult or the Result from toResult, and onError pushes an error into a promise. map, flatMap
 * and thenCall all build on chain, which wraps the promise in a ChainedPromise running a function
 * on its Result. Result and its implementations are promises themselves, so a known outcome can be
 * returned wherever a promise is expected.
 */
package ma.async;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import hl.productor.fxlib.support.Callbacks;
import hl.productor.fxlib.pool.Pools;
import hl.productor.fxlib.pool.Utils;
import ma.result.Result;
import ma.result.callback.ThrowingFunction;

public interface Promise<T> {

    Promise<Void> VOID_COMPLETED = Promises.VOID_RESULT;

    /**
     * Reinterprets the type parameter without any check; the object itself is unchanged.
     */
    default  <R> Promise<R> cast() {
        Utils.cast(this);
        return (Promise)this;
    }

    default Promise<T> withTimeout(Duration timeout) {
        // Done promises are returned untouched; otherwise a TimeoutHandler calls onError with a
        // TimeoutException after the duration unless the promise completes first.
        if (!isDone()) {
            new TimeoutHandler<>(this, timeout, null);
        }
        return this;
    }

    /**
     * Runs next after this promise settles, whatever its outcome, and keeps this promise's Result
     * unless next's promise fails, in which case that failure is used.
     */
    default Promise<T> thenCall(Callable<Promise<?>> next) {
        return chain(result -> {
            try {
                Promise<?> promise = next.call();
                Result<?> r2 = promise.toResult();
                // When next's promise has already settled its outcome is checked at once instead
                // of chaining.
                if (r2 != null) {
                    if (r2.isFailure()) {
                        Utils.cast(r2);
                        // A failed Result carries no value, so it is reused as the failure of the
                        // other type.
                        return (Promise) r2;
                    }
                    return result;
                }

                return promise.chain(r -> {
                    if (r.isFailure()) {
                        Utils.cast(r);
                        return (Promise) r;
                    }
                    return result;
                });
            } catch (Throwable t) {
                // Checked exceptions from next.call() escape unchecked here; applyResult then
                // turns an Exception into a failed Result.
                throw sneakyThrow(t);
            }
        });
    }

    default <R> Promise<R> map(ThrowingFunction<T, R> mapper) {
        return chain(result -> {
            if (result.isSuccess()) {
                return Result.completed(mapper.apply(result.getValue()));
            }
            Utils.cast(result);
            return (Promise<R>) result;
        });
    }

    default <R> Promise<R> flatMap(ThrowingFunction<T, Promise<R>> mapper) {
        return chain(result -> {
            if (result.isSuccess()) {
                return mapper.apply(result.getValue());
            }
            Utils.cast(result);
            return (Promise) result;
        });
    }

    static <T> Promise<T> completed(T value) {
        return Result.completed(value);
    }

    static <T> Promise<T> failed(Exception error) {
        return Result.failed(error);
    }

    static <T> Promise<T> fromCallable(Callable<T> callable) {
        return Promises.submitAsync(Pools.defaultExecutor(), callable);
    }

    void onError(Exception error);

    void onResult(Consumer<Result<T>> value);
    Result<T> toResult();
    /**
     * Every combinator goes through here; an exception or a null return from the handler becomes a
     * failed promise.
     */
    default <R> Promise<R> chain(ThrowingFunction<Result<T>, Promise<R>> handler) {
        return new ChainedPromise<R>(this, handler);
    }

    default boolean isDone() {
        return toResult() != null;
    }

    default T await() throws Exception {
        return Callbacks.await(this).getOrThrow();
    }

    // Rethrows any throwable without declaring it
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is inferred as RuntimeException at call sites, and the return type lets callers write
        // throw sneakyThrow(t) so the compiler sees the path end.
        throw (T)t;
    }
}
