/*
 * Pull-based asynchronous sequence: next yields each element as a promise, and forEach hands the
 * source and a visitor to Iteration, returning the promise from its start.
 */
package ma.async;

import ma.result.callback.Acceptor;

public interface AsyncSource<T> {

    static <T> Promise<Void> forEachOf(AsyncSource<T> source, Acceptor<T> visitor) {
        return source.forEach(visitor);
    }

    default Promise<Void> forEach(Acceptor<T> visitor) {
        return new Iteration<>(this, visitor).start();
    }

    Promise<T> next();
}
