/*
 * Lets an object stand as an already-completed promise of itself: it is always done, its Result is
 * a success wrapping the object, callbacks run immediately on the calling thread, and errors and
 * timeouts are ignored.
 */
package ma.async;

import java.time.Duration;
import java.util.function.Consumer;

import hl.productor.fxlib.support.Callbacks;
import ma.result.Result;

public interface ImmediatePromise<T> extends Promise<T> {

    @Override
    default Promise<T> withTimeout(Duration timeout) {
        return this;
    }

    @Override
    default void onError(Exception error) {
    }

    @Override
    default void onResult(Consumer<Result<T>> callback) {
        Callbacks.wrap(callback).accept(toResult());
    }

    @Override
    default Result<T> toResult() {
        return Result.completed((T)this);
    }

    @Override
    default boolean isDone() {
        return true;
    }
}
