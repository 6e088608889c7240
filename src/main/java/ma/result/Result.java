/*
 * Outcome of a computation, either a success with a value or a failure with an exception, that is
 * also an already-settled promise. Callbacks passed to onResult run at once on the calling thread,
 * onError is ignored, and withTimeout only calls the applyTimeout hook, which does nothing by
 * default.
 */
package ma.result;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import hl.productor.fxlib.support.Callbacks;
import ma.async.Promise;

public interface Result<T> extends Promise<T> {

    static <T> Result<T> completed(T value) {
        return new Success<>(value);
    }

    static <T> Result<T> failed(Exception error) {
        return new Failure<>(error);
    }

    static <T> Result<T> fromCallable(Callable<T> callable) {
        // Only Exception is caught; an Error thrown by the callable propagates to the caller.
        try {
            return completed(callable.call());
        } catch (Exception e) {
            return failed(e);
        }
    }

    boolean isSuccess();
    T getValue();

    default Result<T> applyTimeout(Duration timeout) {
        return this;
    }

    @Override
    default Promise<T> withTimeout(Duration timeout) {
        applyTimeout(timeout);
        return this;
    }

    @Override
    default void onError(Exception error) {
    }

    @Override
    default void onResult(Consumer<Result<T>> callback) {
        Consumer<Result<T>> wrapped = Callbacks.wrap(callback);
        toResult();
        wrapped.accept(this);
    }

    @Override
    default Result<T> toResult() {
        return this;
    }

    @Override
    default boolean isDone() {
        return true;
    }

    Exception getException();
    boolean isFailure();

    default T getOrThrow() throws Exception {
        if (!isSuccess()) {
            throw getException();
        }
        return getValue();
    }

}
