/*
 * Package helpers for running a Callable on an executor as a promise and for applying chain
 * functions without letting exceptions escape, plus two shared constants.
 */
package ma.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import ma.result.Result;
import ma.result.SilentException;
import ma.result.callback.ThrowingFunction;

class Promises {
    /**
     * Shared completed Result with a null value, exposed as Promise.VOID_COMPLETED.
     */
    static final Result<Void> VOID_RESULT = Result.completed(null);
    /**
     * A source whose next always returns the shared SilentException failure.
     */
    static final AsyncSource<Object> EMPTY_SOURCE = SilentException::failedPromise;

    static <T> Promise<T> submitAsync(ExecutorService executor, Callable<T> task) {
        // The caller's Context is captured here, installed on the worker thread for the task, then
        // cleared.
        Context context = Context.current();
        Deferred<T> deferred = new Deferred<>();
        AtomicBoolean completed = new AtomicBoolean();
        Future<?> future = executor.submit(() -> {
            Context.setCurrent(context);
            try {
                Result<T> result;
                try {
                    result = Result.fromCallable(task);
                } catch (Error e) {
                    // Errors are wrapped so they surface as a failed result instead of leaving the
                    // promise unsettled.
                    result = Result.failed(new RuntimeException(e));
                }
                // The flag lets only one of task completion and cancellation settle the deferred.
                if (completed.compareAndSet(false, true)) {
                    deferred.complete(result);
                }
            } finally {
                Context.setCurrent(null);
            }
        });
        deferred.onCancel(cause -> {
            if (completed.compareAndSet(false, true)) {
                deferred.fail(cause);
            }
            // Passing true allows a running task to be interrupted.
            future.cancel(true);
        });
        return deferred;
    }

    /**
     * Turns a thrown Exception or a null return into a failed Result, so a chain step always has a
     * promise to resolve with.
     */
    static <T1, T2> Promise<T2> applyResult(Result<T1> result, ThrowingFunction<? super Result<T1>, ? extends Promise<T2>> function) {
        try {
            Promise<T2> sub = function.apply(result);
            if (sub == null) {
                throw new NullPointerException("null returned from function: "+function);
            }
            return sub;
        } catch (Exception ex) {
            return Result.failed(ex);
        }
    }
}
