package ma.async;

import java.util.function.Consumer;

import ma.result.Result;
import ma.result.SilentException;
import ma.result.callback.Acceptor;

/**
 * Loop of source.next() and visitor.accept(value). The SilentException failure ends it with
 * success; any other failure, or an exception from the visitor, fails it. Values already there are
 * handled in a loop, pending ones resume it from their listener.
 */
class Iteration<T> implements Consumer<Result<T>> {

    final AsyncSource<T> source;
    final Acceptor<T> visitor;
    final Deferred<Void> done = new Deferred<>();

    Iteration(AsyncSource<T> source, Acceptor<T> visitor) {
        this.source = source;
        this.visitor = visitor;
    }

    /** Forces class loading; called where a chain starts. */
    static void ensureLoaded() {
    }

    Promise<Void> start() {
        loop();
        return done;
    }

    void loop() {
        while (!done.isDone()) {
            Promise<T> next;
            try {
                next = source.next();
            } catch (RuntimeException e) {
                done.fail(e);
                return;
            }
            Result<T> r = next.toResult();
            if (r == null) {
                next.onResult(this);
                return;
            }
            if (!step(r)) {
                return;
            }
        }
    }

    boolean step(Result<T> r) {
        if (r.isFailure()) {
            Exception e = r.getException();
            if (e instanceof SilentException) {
                done.complete(Promises.VOID_RESULT);
            } else {
                done.fail(e);
            }
            return false;
        }
        try {
            visitor.accept(r.getValue());
        } catch (RuntimeException e) {
            done.fail(e);
            return false;
        }
        return true;
    }

    @Override
    public void accept(Result<T> r) {
        if (step(r)) {
            loop();
        }
    }
}
