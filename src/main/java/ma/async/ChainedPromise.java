/*
 * Implements a promise whose value comes from running a function on another promise's Result once
 * that completes. While pending, head holds the step that collects listeners, one error and
 * waiting dependents, all guarded by locking that step; resolve swaps in the function's promise as
 * result and clears head under the same lock, then hands the collected state over. propagate then
 * flattens chains: an outer ChainedPromise whose result is itself a ChainedPromise is pointed at
 * that promise's result or, if it is still pending, queued as its dependent and updated when it
 * resolves.
 */
package ma.async;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import hl.productor.fxlib.support.Callbacks;
import hl.productor.fxlib.support.StackTraces;
import hl.productor.fxlib.pool.Utils;
import ma.result.Result;
import ma.result.callback.ThrowingFunction;

class ChainedPromise<T2> implements Promise<T2> {

    /**
     * Null until resolve runs; afterwards the promise that answers toResult, onResult and onError,
     * possibly replaced by propagate with a deeper promise.
     */
    volatile Promise<T2> result;
    /**
     * Non-null only while pending: set in the constructor and cleared in resolve, so any non-null
     * read is that same step, which is also the lock object.
     */
    volatile ChainStep<?, T2> head;

    /**
     * Callback registered on the source promise; holds everything gathered for the owner before it
     * resolves.
     */
    static class ChainStep<T1, T2> implements Consumer<Result<T1>> {

        final ChainedPromise<T2> owner;
        final Promise<T1> source;
        final ThrowingFunction<? super Result<T1>, ? extends Promise<T2>> function;
        /**
         * First error passed to onError while pending; resolve forwards it to the new result
         * promise.
         */
        Exception failure;
        // Either a single waiting ChainedPromise or a list of weak references to them
        Object dependents;
        /**
         * Listeners combined by onResult while pending, forwarded to the result promise in
         * resolve.
         */
        Consumer<Result<T2>> resultListener;

        ChainStep(ChainedPromise<T2> owner, Promise<T1> source, ThrowingFunction<? super Result<T1>, ? extends Promise<T2>> function) {
            this.owner = owner;
            this.source = source;
            this.function = function;
        }

        @Override
        public void accept(Result<T1> result) {
            Promise<T2> promise = Promises.applyResult(result, function);
            owner.resolve(this, promise);
        }

        /**
         * Keeps one dependent directly and switches to a list of weak references on the second,
         * e.g. adding A then B gives [ref(A), ref(B)]; callers hold the step lock.
         */
        void addDependent(ChainedPromise<T2> other) {
            if (dependents == null) {
                dependents = other;
            } else if (dependents instanceof ArrayList) {
                Utils.cast(dependents);
                ((ArrayList)dependents).add(new WeakReference(other));
            } else {
                Utils.cast(dependents);
                ChainedPromise<T2> toDelay = (ChainedPromise<T2>)dependents;
                ArrayList<WeakReference> newList = new ArrayList<>();
                newList.add(new WeakReference(toDelay));
                newList.add(new WeakReference(other));
                dependents = newList;
            }
        }
    }

    /**
     * Used when Context.tracingEnabled is set: remembers the creating thread's Context and, when
     * there is one, a stack trace captured at construction.
     */
    static class TracedStep<T1, T2> extends ChainStep<T1, T2> {
        Context context;
        StackTraceElement[] stackTrace;

        TracedStep(ChainedPromise<T2> owner, Promise<T1> source, ThrowingFunction<? super Result<T1>, ? extends Promise<T2>> function) {
            super(owner, source, function);
            context = Context.current();
            if (context != null) {
                stackTrace = StackTraces.capture();
            }
        }

        /**
         * Records the saved stack trace in the context before running the function and releases it
         * once the returned promise completes.
         */
        @Override
        public void accept(Result<T1> result) {
            if (context != null) {
                context.record(stackTrace);
            }

            Promise<T2> promise = Promises.applyResult(result, function);

            if (context != null) {
                promise.onResult(r -> context.release(stackTrace));
            }

            owner.resolve(this, promise);
        }
    }

    public <T1> ChainedPromise(Promise<T1> promise, ThrowingFunction<? super Result<T1>, ? extends Promise<T2>> function) {
        Iteration.ensureLoaded();

        ChainStep<T1, T2> node;
        if (Context.tracingEnabled) {
            node = new TracedStep<>(this, promise, function);
        } else {
            node = new ChainStep<>(this, promise, function);
        }
        // head must be set before registering on the source: a source that is already complete
        // runs the step at once, and resolve would clear head only for it to be set again here,
        // leaving this promise pending forever.
        head = node;
        promise.onResult(node);
    }

    /**
     * Walks down through resolved ChainedPromises, pointing other.result at each one's result in
     * turn; stops at a non-chained promise or when a pending one takes other as a dependent, in
     * which case that promise's resolve continues the walk.
     */
    static <T2> void propagate(Promise<T2> promise, ChainedPromise<T2> other) {
        while (promise instanceof ChainedPromise) {
            Utils.cast(promise);
            promise = ((ChainedPromise)promise).tryClaim(other);
            if (promise == null) {
                return;
            }
            other.result = promise;
        }
    }

    /**
     * Returns the result if already resolved, or registers other as a dependent and returns null;
     * rechecking head under the lock keeps a dependent from being added after resolve has read
     * them.
     */
    Promise<T2> tryClaim(ChainedPromise<T2> other) {
        ChainStep<?, T2> holding;
        if ((holding = head) == null) {
            return result;
        }
        synchronized (holding) {
            if (head == null) {
                return result;
            }
            head.addDependent(other);
            return null;
        }
    }

    /**
     * While pending only the first error is recorded and later ones return with no effect; the
     * error is also passed on through Context.executor() to the source promise, or to result once
     * resolved.
     */
    @Override
    public void onError(Exception error) {
        ChainStep<?, T2> holding;
        if ((holding = head) != null) {
            synchronized (holding) {
                // head was cleared after the unlocked read, so fall through to the resolved path.
                if (head == null) {
                    holding = null;
                } else if (head.failure != null) {
                    return;
                } else {
                    head.failure = error;
                }
            }
        }

        Promise<?> promise = (holding != null) ? holding.source : result;
        Context.executor().execute(() -> promise.onError(error));
    }

    /**
     * Because resolve clears head under the same lock before reading resultListener, each callback
     * lands either in the combined listener or directly on result, never in neither.
     */
    @Override
    public void onResult(Consumer<Result<T2>> callback) {
        callback = Callbacks.wrap(callback);
        ChainStep<?, T2> holding;

        if ((holding = head) != null) {
            synchronized (holding) {
                if (head == null) {
                    holding = null;
                } else {
                    head.resultListener = Listeners.combine(head.resultListener, callback);
                    return;
                }
            }
        }

        result.onResult(callback);
    }

    /**
     * Publishes the function's promise under the step lock, then replays what was gathered while
     * pending: the recorded error, the combined listeners and each waiting dependent.
     */
    void resolve(ChainStep<?, T2> node, Promise<T2> promise) {
        synchronized (node) {
            result = promise;
            head = null;
        }
        Exception error;
        if ((error = node.failure) != null) {
            promise.onError(error);
        }
        Listeners.forward(node.resultListener, promise);
        Object tempDependents;
        if ((tempDependents = node.dependents) != null) {
            ChainedPromise<T2> toDelay = null;
            // A single dependent is held directly; a list holds weak references, and cleared ones
            // are skipped.
            if (!(tempDependents instanceof ArrayList)) {
                Utils.cast(tempDependents);
                toDelay = (ChainedPromise<T2>) tempDependents;
                toDelay.result = promise;
                propagate(promise, toDelay);
            } else {
                Utils.cast(tempDependents);
                Iterator<WeakReference> iterator = ((ArrayList<WeakReference>)tempDependents).iterator();
                while (iterator.hasNext()) {
                    WeakReference ref = iterator.next();
                    if ((toDelay = (ChainedPromise<T2>)ref.get()) == null) {
                        continue;
                    }
                    toDelay.result = promise;
                    propagate(promise, toDelay);
                }
            }
            // With a live dependent handled, result is set to the last one and this promise is not
            // flattened further; otherwise it is flattened like any dependent.
            if (toDelay != null) {
                result = toDelay;
                return;
            }
        }

        propagate(promise, this);
    }

    @Override
    public Result<T2> toResult() {
        // Null while pending, otherwise whatever the current result reports.
        Promise<T2> promise = result;
        return (promise == null) ? null : promise.toResult();
    }

    @Override
    public String toString() {
        Promise<T2> promise = result;
        return promise == null ? "Async:Pending" : promise.toString();
    }
}
