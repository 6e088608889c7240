/*
 * The result, the waiting listeners and the cancel handlers are all guarded by the object's own
 * monitor. Each method changes that state inside the lock and calls listeners or handlers only
 * after leaving it. complete clears both lists once it stores the result. The cancelled flag set
 * by onError makes later onCancel and onError calls return without effect.
 */
package ma.async;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import hl.productor.fxlib.support.Callbacks;
import ma.result.Result;

/**
 * A promise settled from outside; the first complete or fail wins. onError while pending is the
 * cancel signal: it runs the onCancel handlers once, or fails the promise when there are none.
 */
public class Deferred<T> implements Promise<T> {

    private Result<T> result;
    /**
     * All listeners are merged into one consumer by Listeners.combine; it is null when none are
     * registered and after completion.
     */
    private Consumer<Result<T>> listeners;
    private List<Consumer<? super Exception>> cancelHandlers;
    private boolean cancelled;

    public void complete(Result<T> value) {
        Consumer<Result<T>> l;
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = value;
            l = listeners;
            listeners = null;
            cancelHandlers = null;
        }
        // This runs after the lock is released, so a listener can call back into this promise
        // without the monitor being held.
        if (l != null) {
            l.accept(value);
        }
    }

    public void fail(Exception error) {
        complete(Result.failed(error));
    }

    public void onCancel(Consumer<? super Exception> handler) {
        synchronized (this) {
            if (result != null || cancelled) {
                return;
            }
            if (cancelHandlers == null) {
                cancelHandlers = new ArrayList<>(2);
            }
            cancelHandlers.add(handler);
        }
    }

    @Override
    public void onError(Exception error) {
        List<Consumer<? super Exception>> handlers;
        synchronized (this) {
            if (result != null || cancelled) {
                return;
            }
            cancelled = true;
            handlers = cancelHandlers;
            cancelHandlers = null;
        }
        // With no cancel handlers, the error becomes the result. With handlers, the promise stays
        // pending until something completes it.
        if (handlers == null) {
            fail(error);
            return;
        }
        for (Consumer<? super Exception> h : handlers) {
            h.accept(error);
        }
    }

    @Override
    public void onResult(Consumer<Result<T>> callback) {
        // The listener is wrapped before locking, so it runs in the registering thread's context
        // and whatever it throws is logged.
        callback = Callbacks.wrap(callback);
        Result<T> r;
        synchronized (this) {
            if ((r = result) == null) {
                listeners = Listeners.combine(listeners, callback);
                return;
            }
        }
        // If the promise is already settled, the listener runs at once on the calling thread.
        callback.accept(r);
    }

    @Override
    public synchronized Result<T> toResult() {
        return result;
    }

    @Override
    public String toString() {
        Result<T> r = toResult();
        return r == null ? "Async:Pending" : r.toString();
    }
}
