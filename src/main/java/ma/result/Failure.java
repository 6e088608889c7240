/*
 * Failed outcome holding a non-null exception; as a Result it is already a settled promise, and
 * getOrThrow rethrows the stored exception even when it is checked.
 */
package ma.result;

import java.util.Objects;

import hl.productor.fxlib.support.StackTraces;
import ma.async.Context;
import ma.async.Promise;

class Failure<T> implements Result<T> {

    final Exception exception;

    public Failure(Exception error) {
        Objects.requireNonNull(error);
        // With tracing on, the current Context is attached to the exception when the failure is
        // created.
        if (Context.tracingEnabled) {
            StackTraces.attach(error, Context.current());
        }
        this.exception = error;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public T getValue() {
        return null;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public boolean isFailure() {
        return true;
    }

    @Override
    public T getOrThrow() {
        throw Promise.sneakyThrow(exception);
    }

    @Override
    public String toString() {
        return "Result:Failure: "+exception;
    }
}
